// Stand-in for Google's push registration (the push servers can't be reached here): a sender id
// gets a registration id made on this device and kept, as the same app and sender would get again.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
    private final SharedPreferences mRegistrations;

    private GoogleCloudMessaging(Context context) {
        mRegistrations = context.getApplicationContext().getSharedPreferences("GoogleCloudMessaging", Context.MODE_PRIVATE);
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context);
    }

    /**
     * No thread check here, while GCM's register throws an IOException with MAIN_THREAD on the
     * main thread.
     */
    public String register(String... senderIds) throws IOException {
        if (senderIds.length == 0 || senderIds[0] == null || senderIds[0].isEmpty()) {
            throw new IOException("INVALID_SENDER");
        }
        String key = String.join(",", senderIds);
        String registrationId = mRegistrations.getString(key, null);
        if (registrationId == null) {
            registrationId = UUID.randomUUID().toString();
            mRegistrations.edit().putString(key, registrationId).commit();
        }
        return registrationId;
    }
}
