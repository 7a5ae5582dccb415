// Stand-in for the Facebook SDK (sign-in and sharing services are not rebuilt): the share dialog.
// show starts the web dialog for a result, with the content's fields as extras.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.facebook.share.model.ShareModel;
import com.facebook.share.model.ShareOpenGraphContent;

public class ShareDialog {
    /**
     * Only WEB here, while the Facebook SDK also has AUTOMATIC, NATIVE and FEED.
     */
    public enum Mode { WEB }

    public static final int REQUEST_CODE = 0xface + 1;

    private final Activity mActivity;

    public ShareDialog(Activity activity) {
        mActivity = activity;
    }

    public void show(ShareModel content, Mode mode) {
        String dialog = content instanceof ShareOpenGraphContent ? "share_open_graph" : "share";
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/dialog/" + dialog))
                .putExtras(content.getFields())
                .putExtra("mode", mode.name());
        mActivity.startActivityForResult(intent, REQUEST_CODE);
    }
}
