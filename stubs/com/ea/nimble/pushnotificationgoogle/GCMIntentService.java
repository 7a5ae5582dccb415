// Replacement for a part of the game maker's Nimble library, which can't be had here:
// the service that old-format push messages reach; each intent goes to onMessage.
package com.ea.nimble.pushnotificationgoogle;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public abstract class GCMIntentService extends IntentService {
    public GCMIntentService() {
        super("GCMIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        onMessage(this, intent);
    }

    protected abstract void onMessage(Context context, Intent intent);

    protected abstract void processIncomingMessage(Context context, String messagePayload, String messageId,
            String messageSoundFilePathOrName, Bundle messageExtras);
}
