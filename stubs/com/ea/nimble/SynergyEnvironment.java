// Stand-in for the game servers' environment (the servers are not rebuilt): its start-up data is
// read from the app's settings, the manifest meta-data named com.ea.nimble.synergy.<key>, and the
// device id is made once and kept. Until the start-up has run, after the registry's restore, every
// value is null; when it finishes it sends the startup_requests_finished broadcast.
package com.ea.nimble;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class SynergyEnvironment implements ISynergyEnvironment {
    public static final String NOTIFICATION_STARTUP_REQUESTS_FINISHED = "nimble.environment.notification.startup_requests_finished";

    private static SynergyEnvironment sComponent;

    private String mDeviceId;
    private Bundle mSettings;

    public static ISynergyEnvironment getComponent() {
        return sComponent;
    }

    static void startup(final Context context) {
        final SynergyEnvironment environment = new SynergyEnvironment();
        sComponent = environment;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                environment.finishStartup(context);
            }
        });
    }

    private void finishStartup(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("NimbleSynergyEnvironment", Context.MODE_PRIVATE);
        String deviceId = prefs.getString("eaDeviceId", null);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            prefs.edit().putString("eaDeviceId", deviceId).commit();
        }
        try {
            mSettings = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            Log.Helper.LOGWS("SynergyEnvironment", "No settings: " + e);
        }
        mDeviceId = deviceId;
        Utility.sendBroadcast(NOTIFICATION_STARTUP_REQUESTS_FINISHED, null);
    }

    private String setting(String key) {
        Object value = mSettings == null ? null : mSettings.get("com.ea.nimble.synergy." + key);
        return value == null ? null : value.toString();
    }

    public String getEADeviceId() {
        return mDeviceId;
    }

    public String getProductId() {
        return setting("productId");
    }

    public String getSellId() {
        return setting("sellId");
    }

    public String getServerUrlWithKey(String key) {
        return setting(key);
    }
}
