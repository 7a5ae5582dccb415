// Replacement for a part of the game maker's push notification library, which can't be had here:
// registration of the device with GoogleCloudMessaging for the app's sender id, reported to the
// listener. The push server that would then be told of the registration is not rebuilt.
package com.ea.eadp.pushnotification.services.impl;

import android.content.Context;
import android.util.Log;

import com.ea.eadp.deviceid.api.IDeviceIdService;
import com.ea.eadp.http.services.api.IHttpService;
import com.ea.eadp.pushnotification.listeners.IPushListener;
import com.ea.eadp.pushnotification.models.PushNotificationConfig;
import com.ea.eadp.pushnotification.services.api.IPushService;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.util.Map;

public class PushService implements IPushService {
    private final GoogleCloudMessaging mGcm;
    private final IDeviceIdService mDeviceIdService;
    private final String mSenderId;
    private IPushListener mListener;

    public PushService(GoogleCloudMessaging gcm, IHttpService httpService, IDeviceIdService deviceIdService,
            Context context, String userAlias, String senderId, String serverUrl, String gameId, String appId,
            String authApiKey, String authApiSecret, int timeoutMilliseconds) {
        mGcm = gcm;
        mDeviceIdService = deviceIdService;
        mSenderId = senderId;
    }

    public void setPushListener(IPushListener listener) {
        mListener = listener;
    }

    public void startWithConfig(PushNotificationConfig config, Map<String, String> customAttributes) {
        try {
            String registrationId = mGcm.register(mSenderId);
            Log.i("PushService", "Registered " + config.getUserAlias() + " on device " + mDeviceIdService.getDeviceId());
            mListener.onRegistrationSuccess(200, registrationId);
        } catch (IOException e) {
            mListener.onConnectionError(0, Log.getStackTraceString(e));
        }
    }
}
