// Replacement for a part of the game maker's push notification library, which can't be had here:
// receives the push messages forwarded in the foreground. By default it posts each as a
// notification that opens getPushTargetActivity; postNotification serves GcmIntentService too.
package com.ea.eadp.pushnotification.forwarding;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

public abstract class PushBroadcastForwarder extends BroadcastReceiver {
    public static final String ACTION_FORWARD = "com.ea.eadp.pushnotification.FORWARD";
    static final String CHANNEL_ID = "com.ea.eadp.pushnotification";

    @Override
    public void onReceive(Context context, Intent intent) {
        handleNewPushNotification(context, intent.getExtras());
    }

    protected void handleNewPushNotification(Context context, Bundle bundle) {
        postNotification(context, bundle, new Intent().setClassName(context, getPushTargetActivity(context)));
    }

    protected abstract String getPushTargetActivity(Context context);

    static void postNotification(Context context, Bundle bundle, Intent target) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Push", NotificationManager.IMPORTANCE_DEFAULT));
        }
        target.putExtras(bundle).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent open = PendingIntent.getActivity(context, 0, target, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(context.getPackageManager().getApplicationLabel(context.getApplicationInfo()))
                .setContentText(bundle.getString("message"))
                .setContentIntent(open)
                .setAutoCancel(true);
        manager.notify(bundle.getString("pushId", "push").hashCode(), builder.build());
    }
}
