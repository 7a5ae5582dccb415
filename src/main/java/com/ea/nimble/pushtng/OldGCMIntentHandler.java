/*
 * Handles pushes in the old format by running the inherited message handling with the caller's
 * context bound first.
 */
package com.ea.nimble.pushtng;

import android.content.Context;
import android.content.Intent;

import com.ea.nimble.pn.ScrabbleGCMIntentService;

/**
 * Old-format push handling, created with new by NimblePushTNGIntentService rather than started by
 * Android, so it takes the context it is given as its own.
 */
class OldGCMIntentHandler extends ScrabbleGCMIntentService {

    @Override
    protected void onMessage(Context context, Intent intent) {
        // ContextWrapper accepts a base context only once, so each instance can take a single
        // onMessage call.
        attachBaseContext(context);
        super.onMessage(context, intent);
    }
}
