// Replacement for a part of the game maker's Nimble library, which can't be had here:
// the running game's environment. NimbleActivity sets it up when the game activity is created
// (then the registry and the server environment start) and keeps the current activity while one
// is resumed.
package com.ea.nimble;

import android.app.Activity;
import android.content.Context;

import java.util.Locale;

public class ApplicationEnvironment {
    private static ApplicationEnvironment sComponent;
    private static Activity sCurrentActivity;
    private static boolean sMainApplicationRunning;

    private final Context mApplicationContext;

    private ApplicationEnvironment(Context applicationContext) {
        mApplicationContext = applicationContext;
    }

    public static ApplicationEnvironment getComponent() {
        return sComponent;
    }

    public static boolean isMainApplicationRunning() {
        return sMainApplicationRunning;
    }

    public static Activity getCurrentActivity() {
        return sCurrentActivity;
    }

    public Context getApplicationContext() {
        return mApplicationContext;
    }

    public String getApplicationLanguageCode() {
        return Locale.getDefault().toLanguageTag();
    }

    /**
     * Sets the environment up once for each application: the server environment starts, then the
     * registry creates and restores its components.
     */
    public static void onActivityCreated(Activity activity) {
        Context applicationContext = activity.getApplicationContext();
        if (sComponent == null || sComponent.mApplicationContext != applicationContext) {
            sComponent = new ApplicationEnvironment(applicationContext);
            SynergyEnvironment.startup(applicationContext);
            Base.setup(applicationContext);
        }
        sMainApplicationRunning = true;
    }

    public static void setCurrentActivity(Activity activity) {
        sCurrentActivity = activity;
    }

    public static void onActivityDestroyed() {
        sMainApplicationRunning = false;
    }
}
