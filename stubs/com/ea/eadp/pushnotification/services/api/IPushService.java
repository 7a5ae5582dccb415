// Replacement for a part of the game maker's push notification library, which can't be had here:
// the push service that registers the device.
package com.ea.eadp.pushnotification.services.api;

import com.ea.eadp.pushnotification.listeners.IPushListener;
import com.ea.eadp.pushnotification.models.PushNotificationConfig;

import java.util.Map;

public interface IPushService {
    void setPushListener(IPushListener listener);

    void startWithConfig(PushNotificationConfig config, Map<String, String> customAttributes);
}
