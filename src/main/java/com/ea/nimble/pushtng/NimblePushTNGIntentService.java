/*
 * Routes each GCM message to one of two paths. A payload with any key starting with
 * "eamobile-message_" goes to OldGCMIntentHandler. Any other payload gets a "received" tracking
 * record when both "pushId" and "pnType" are present; it is then flagged with a "PushNotification"
 * extra and passed to the base GcmIntentService. isInForeground uses the same
 * running-with-current-activity test as NimblePushTNGBroadcastForwarder.
 */
package com.ea.nimble.pushtng;

import android.content.Intent;
import android.os.Bundle;

import com.ea.eadp.pushnotification.forwarding.GcmIntentService;
import com.ea.nimble.ApplicationEnvironment;

import java.util.HashMap;
import java.util.Map;

public class NimblePushTNGIntentService extends GcmIntentService {

    @Override
    protected void onHandleMessage(Intent intent) {
        Bundle bundle = intent.getExtras();

        // Old format payloads use the following keys: eamobile-message_en, eamobile-message_ja, etc
        // If any key in the bundle has that prefix, the old handler takes the message.

        for (String key : bundle.keySet()) {
            // One matching key is enough, and the return keeps the new-format path from also
            // handling the message.
            if (key.startsWith("eamobile-message_")) {
                // Construct old handler
                OldGCMIntentHandler oldHandler = new OldGCMIntentHandler();
                oldHandler.onMessage(getApplicationContext(), intent);
                return;
            }
        }

        // New format push notification handling :

        String messageId = bundle.getString("pushId");
        String messageType = bundle.getString("pnType");
        if( messageId != null && messageType != null ) {
            Map<String, String> trackingMap = new HashMap<String, String>();
            trackingMap.put("trackingType", "NIMBLESTANDARD::PN_RECEIVED");
            trackingMap.put("NIMBLESTANDARD::KEY_PN_MESSAGE_ID", messageId);
            trackingMap.put("NIMBLESTANDARD::KEY_PN_MESSAGE_TYPE", messageType);
            // The record is keyed like "42_NIMBLESTANDARD::PN_RECEIVED", separate from the "shown"
            // record for the same message.
            PushNotificationImpl.persistTrackingData(getApplicationContext(), trackingMap, messageId + "_" + "NIMBLESTANDARD::PN_RECEIVED");
        }

        // The extra is added before the base class handles the intent, so that handling sees it.
        intent.putExtra("PushNotification", "true");
        super.onHandleMessage(intent);
    }

    /**
     * This reports foreground only when the main application runs and has a current activity.
     */
    @Override
    protected boolean isInForeground() {
        return ApplicationEnvironment.isMainApplicationRunning() && ApplicationEnvironment.getCurrentActivity() != null;
    }

}
