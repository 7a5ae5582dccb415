// Replacement for a part of the game maker's push notification library, which can't be had here:
// receives push messages and starts the app's service, named by getIntentServiceName(), with them.
package com.ea.eadp.pushnotification.forwarding;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class GcmBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent service = new Intent(intent).setClassName(context, getIntentServiceName());
        context.startService(service);
    }

    protected abstract String getIntentServiceName();
}
