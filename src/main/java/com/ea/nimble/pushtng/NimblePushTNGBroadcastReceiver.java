/*
 * Makes the base GCM receiver start NimblePushTNGIntentService for incoming broadcasts by
 * returning that service's class name.
 */
package com.ea.nimble.pushtng;

import com.ea.eadp.pushnotification.forwarding.GcmBroadcastReceiver;

public class NimblePushTNGBroadcastReceiver extends GcmBroadcastReceiver {

    @Override
    protected String getIntentServiceName() {
        return NimblePushTNGIntentService.class.getName();
    }

}
