// Replacement for a part of the game maker's Nimble library, which can't be had here:
// keeps the registered activity callbacks; NimbleActivity hands its activity results to them.
package com.ea.nimble;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class ApplicationLifecycle implements IApplicationLifecycle {
    private static final ApplicationLifecycle sComponent = new ApplicationLifecycle();

    private final List<ActivityEventCallbacks> mCallbacks = new ArrayList<ActivityEventCallbacks>();

    public static IApplicationLifecycle getComponent() {
        return sComponent;
    }

    public void registerActivityEventCallbacks(ActivityEventCallbacks callbacks) {
        mCallbacks.add(callbacks);
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        for (ActivityEventCallbacks callbacks : new ArrayList<ActivityEventCallbacks>(sComponent.mCallbacks)) {
            callbacks.onActivityResult(activity, requestCode, resultCode, data);
        }
    }
}
