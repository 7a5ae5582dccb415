// Stand-in for the Facebook SDK (sign-in and sharing services are not rebuilt): sign-in. Re-authorising
// data access starts the sign-in web dialog for a result.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class LoginManager {
    public static final int REQUEST_CODE = 0xface;

    private static final LoginManager sInstance = new LoginManager();

    public static LoginManager getInstance() {
        return sInstance;
    }

    /**
     * A plain view intent, not the Facebook SDK's own sign-in activity.
     */
    public void reauthorizeDataAccess(Activity activity) {
        Uri dialog = Uri.parse("https://www.facebook.com/dialog/oauth?auth_type=reauthorize");
        activity.startActivityForResult(new Intent(Intent.ACTION_VIEW, dialog), REQUEST_CODE);
    }
}
