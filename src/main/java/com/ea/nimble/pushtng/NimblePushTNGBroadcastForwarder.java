/*
 * Handles a push that arrives while the main application is running and has a current activity. In
 * that case it calls the showMessage hook and, when both "pushId" and "pnType" are present,
 * persists a "shown to user" tracking record. It then asks the push component to send pending
 * tracking requests, and an AssertionError from these steps is swallowed. In every other case the
 * base forwarder handles the push. getPushTargetActivity resolves the activity class name from
 * manifest meta-data or falls back to the launch activity.
 */
package com.ea.nimble.pushtng;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.ea.eadp.pushnotification.forwarding.PushBroadcastForwarder;
import com.ea.nimble.ApplicationEnvironment;
import com.ea.nimble.Log;

import java.util.HashMap;
import java.util.Map;

public class NimblePushTNGBroadcastForwarder extends PushBroadcastForwarder {

    @Override
    protected void handleNewPushNotification(Context context, Bundle bundle) {
        String messageId = bundle.getString("pushId");
        String messageType = bundle.getString("pnType");
        if (ApplicationEnvironment.isMainApplicationRunning() && ApplicationEnvironment.getCurrentActivity() != null) {
            try {
                showMessage(bundle);
                if( messageId != null && messageType != null ) {
                    Map<String, String> trackingMap = new HashMap<String, String>();
                    trackingMap.put("trackingType", "NIMBLESTANDARD::PN_SHOWN_TO_USER");
                    trackingMap.put("NIMBLESTANDARD::KEY_PN_MESSAGE_ID", messageId);
                    trackingMap.put("NIMBLESTANDARD::KEY_PN_MESSAGE_TYPE", messageType);
                    // The key joins the id and tracking type, for example
                    // "42_NIMBLESTANDARD::PN_SHOWN_TO_USER", so it differs from the "received"
                    // record for the same message.
                    PushNotificationImpl.persistTrackingData(context, trackingMap, messageId + "_" + "NIMBLESTANDARD::PN_SHOWN_TO_USER");
                }
                // This runs whether or not a record was persisted in this call.
                PushNotification.getComponent().sendPendingTrackingRequests();
            } catch (AssertionError ex) {
            }
        } else {
            super.handleNewPushNotification(context, bundle);
        }
    }

    /**
     * Subclasses override this hook to show the push inside the running app; here it does nothing.
     */
    protected void showMessage(Bundle bundle) {
        // Nothing to do by default.
    }

    /**
     * Returns the target activity's class name, or "" when the package info cannot be found.
     */
    protected String getPushTargetActivity(Context context) {
        String targetActivityName = "";

        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = appInfo.metaData;
            if ((bundle == null) || (!bundle.containsKey("com.ea.nimble.pushtng.notification.activity.name"))) { // if the value not found in manifest, we use the launch activity name.
                Log.Helper.LOGIS("PushTNG", "Could not locate target activity. PN delivered to launch activity");
                Context appContext = context.getApplicationContext();
                targetActivityName = appContext.getPackageManager().getLaunchIntentForPackage(appContext.getPackageName()).resolveActivity(appContext.getPackageManager()).getClassName();
            } else {
                // The meta-data value is a string resource id rather than the name itself, so it
                // is resolved through the resources.
                int activityNameId = bundle.getInt("com.ea.nimble.pushtng.notification.activity.name");
                targetActivityName = context.getResources().getString(activityNameId);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.Helper.LOGWS("PushTNG", "Could not locate target activity. PN Not delivered.");
            return targetActivityName;
        }
        return targetActivityName;
    }
}
