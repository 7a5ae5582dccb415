// Replacement for a part of the game maker's push notification library, which can't be had here:
// handles a push message: while the app is in the foreground it is forwarded by broadcast to the
// app's PushBroadcastForwarder, else it is posted as a notification that opens the launch activity.
package com.ea.eadp.pushnotification.forwarding;

import android.app.IntentService;
import android.content.Intent;

public abstract class GcmIntentService extends IntentService {
    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        onHandleMessage(intent);
    }

    protected void onHandleMessage(Intent intent) {
        if (isInForeground()) {
            sendBroadcast(new Intent(PushBroadcastForwarder.ACTION_FORWARD).setPackage(getPackageName()).putExtras(intent));
        } else {
            PushBroadcastForwarder.postNotification(this, intent.getExtras(),
                    getPackageManager().getLaunchIntentForPackage(getPackageName()));
        }
    }

    protected abstract boolean isInForeground();
}
