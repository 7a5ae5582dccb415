// Replacement for a part of the game maker's push notification library, which can't be had here:
// the outcomes of the push service's requests.
package com.ea.eadp.pushnotification.listeners;

public interface IPushListener {
    void onTrackingSuccess(int httpResponseCode, String httpResponseBody);

    void onRegistrationSuccess(int httpResponseCode, String gcmRegistrationId);

    void onGetInAppSuccess(int httpResponseCode, String inAppMessagesJson);

    void onConnectionError(int httpResponseCode, String exceptionStacktrace);
}
