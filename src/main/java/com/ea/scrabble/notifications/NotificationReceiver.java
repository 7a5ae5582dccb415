/*
 * Handles notification broadcasts whose action string comes from Action and whose payload is a
 * StackableNotification packed in a Bundle under "bundleKey". Action.newIntent builds those
 * intents. onReceive unpacks the notification, adds it to NotificationManagerHelper's cache if it
 * is not there yet, then dispatches on the action. SHOW issues the notification, OPEN launches the
 * app and then broadcasts DELETE for the same notification, and DELETE cancels it.
 */
package com.ea.scrabble.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.Locale;

public class NotificationReceiver extends BroadcastReceiver {

    private static final String LOG_TAG = "LocalNotes";

    /**
     * Each constant maps to one full action string, and newIntent and get convert in both
     * directions, so intents must be built through newIntent for onReceive to recognise them.
     */
    public enum Action {
        SHOW, OPEN, DELETE;

        /**
         * Builds an intent with no payload, and onReceive logs and returns early on such an
         * intent.
         */
        public Intent newIntent() {
            return newIntent(null);
        }

        public Intent newIntent(StackableNotification notification) {
            Intent intent = new Intent(toString());
            if (notification != null) {
                Bundle notificationBundle = new Bundle();
                notificationBundle.putParcelable(StackableNotification.KEY, notification);
                intent.putExtra("bundleKey", notificationBundle);
            }
            return intent;
        }

        @Override
        public String toString() {
            // Joins the package name, the lowercased simple class name and the constant name, e.g.
            // com.ea.scrabble.notifications.action.SHOW for SHOW.
            return String.format(Locale.ENGLISH, "%s.%s.%S", getClass().getPackage().getName(), getClass()
                    .getSimpleName().toLowerCase(Locale.ENGLISH), name());
        }

        /**
         * Matches case-insensitively against toString and returns null when nothing matches,
         * including when value is null.
         */
        public static Action get(String value) {
            for (Action action : Action.values()) {
                if (action.toString().equalsIgnoreCase(value)) {
                    return action;
                }
            }
            return null;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle notificationBundle = intent.getBundleExtra("bundleKey");
        // A missing bundle and a bundle without the key are treated the same way: there is nothing
        // to process.
        StackableNotification notification = notificationBundle == null ? null : notificationBundle.getParcelable(StackableNotification.KEY);

        if (notification == null) {
            Log.i(LOG_TAG, "onReceive(): no notification received to process");
            return;
        }

        try {
            // Re-adds a notification that is absent from the cache, keyed by its id; any exception
            // from the cache is swallowed so the action is still handled.
            StackableNotification cachedNotification = NotificationManagerHelper.getNotificationCache().get(notification.getId());

            if (cachedNotification == null) {
                Log.w(LOG_TAG, "onReceive(): notification is absent from cache: " + notification);
                NotificationManagerHelper.getNotificationCache().put(notification.getId(), notification);
            }
        } catch (Exception e) {

        }

        String action = intent.getAction();

        switch (Action.get(action)) {
            case SHOW:
                notification.isShown = true;
                // Only show the system notification when the game is not in the foreground.
                if (UnityPlayer.currentActivity != null && UnityPlayer.currentActivity.hasWindowFocus()) {
                    Log.d(LOG_TAG, "onReceive(): activity has focus, not showing notification");
                } else {
                    Log.d(LOG_TAG, "onReceive(): notification shown");
                    NotificationManagerHelper.issue(context, notification);
                }
                break;
            case OPEN:
                notification.isOpened = true;
                Log.d(LOG_TAG, "onReceive(): notification opened");
                // Opening brings up the app's launcher activity, and the DELETE broadcast then
                // sends the notification through the cancel path instead of cancelling it here.
                Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                context.startActivity(launchIntent);
                context.sendBroadcast(Action.DELETE.newIntent(notification));
                break;
            case DELETE:
                notification.isDismissed = true;
                Log.d(LOG_TAG, "onReceive(): notification dismissed");
                // Failures while cancelling are ignored, so a dismissal never throws out of the
                // receiver.
                try {
                    NotificationManagerHelper.cancel(context, notification);
                } catch (Exception e) {

                }
                break;
            default:
                break;
        }
    }
}
