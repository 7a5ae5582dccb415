// Replacement for a part of the game maker's Nimble library, which can't be had here:
// callbacks that the game activity's events are handed on to.
package com.ea.nimble;

import android.app.Activity;
import android.content.Intent;

public interface IApplicationLifecycle {
    void registerActivityEventCallbacks(ActivityEventCallbacks callbacks);

    interface ActivityEventCallbacks {
        void onNewIntent(Activity activity, Intent intent);

        boolean onBackPressed();

        void onWindowFocusChanged(boolean hasFocus);

        void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
    }
}
