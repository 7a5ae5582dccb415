/*
 * The two calls scripts make on the push component: start push registration for a user, and send
 * any tracking records still held back.
 */
package com.ea.nimble.pushtng;

import com.ea.eadp.pushnotification.listeners.IPushListener;

import java.util.Date;

/**
 * The push component as the game's scripts reach it through PushNotification.getComponent().
 */
public interface IPushNotification {
    void startWithDefaults(String inUserAlias, Date inDateOfBirth, IPushListener listener);

    void sendPendingTrackingRequests();
}
