/*
 * Keeps notifications across power cycles. On boot or a vendor quick-boot power-on it asks
 * NotificationManagerHelper to load them, and on shutdown or quick-boot power-off it asks it to
 * save them; other actions are ignored.
 */
package com.ea.scrabble.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class PowerSwitchReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("LocalNotes", "onPowerSwitchReceive");
        String action = intent.getAction();
        // The standard and vendor-specific action strings share each branch through fall-through.
        switch (action) {
            case Intent.ACTION_BOOT_COMPLETED:
                // fall-through
            case "com.htc.intent.action.QUICKBOOT_POWERON":
                NotificationManagerHelper.LoadNotifications(context);
                break;
            case Intent.ACTION_SHUTDOWN:
                // fall-through
            case "com.htc.intent.action.QUICKBOOT_POWEROFF":
                NotificationManagerHelper.SaveNotifications(context);
                break;
            default:
                break;
        }
    }

}
