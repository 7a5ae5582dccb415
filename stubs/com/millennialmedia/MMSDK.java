// Stand-in for the Millennial Media ad SDK (ad services are not rebuilt): it only logs the
// application it was initialised for.
package com.millennialmedia;

import android.app.Application;
import android.util.Log;

public class MMSDK {
    public static void initialize(Application application) {
        Log.i("MMSDK", "initialized for " + application.getPackageName());
    }
}
