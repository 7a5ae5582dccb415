// Replacement for a part of the game maker's Nimble library, which can't be had here:
// the game activity's parent. It sets the environment up on create, is the current activity
// while resumed and hands activity results to the registered callbacks.
package com.ea.nimble.plugin;

import android.content.Intent;
import android.os.Bundle;

import com.ea.nimble.ApplicationEnvironment;
import com.ea.nimble.ApplicationLifecycle;
import com.unity3d.player.UnityPlayerActivity;

public class NimbleActivity extends UnityPlayerActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApplicationEnvironment.onActivityCreated(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ApplicationEnvironment.setCurrentActivity(this);
    }

    @Override
    protected void onPause() {
        ApplicationEnvironment.setCurrentActivity(null);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        ApplicationEnvironment.onActivityDestroyed();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ApplicationLifecycle.onActivityResult(this, requestCode, resultCode, data);
    }
}
