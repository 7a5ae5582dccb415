/*
 * Launches the game in tests the way a device would, so every test begins from a fully resumed
 * activity with its audio-focus service ready to bind.
 */
package com.ea.scrabble;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The host's part, as Android does it: the bound audio-focus service is made available, then the
 * game is launched from its launch intent to resumed.
 */
public final class GameHost {
    private GameHost() {
    }

    public static ActivityController<UnityPlayerNativeActivity> launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent service = new Intent(app, OnAudioFocusChangeListenerService.class);
        // Robolectric routes bindService calls for the service's component to the binder this real
        // service returned from onBind, so the activity's connection receives it.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, OnAudioFocusChangeListenerService.class),
                Robolectric.setupService(OnAudioFocusChangeListenerService.class).onBind(service));
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The package's launch intent is used, so the activity starts with the extras and category
        // a real launch would give. setup runs it through create, start and resume until it is
        // visible.
        return Robolectric.buildActivity(UnityPlayerNativeActivity.class, launch).setup();
    }
}
