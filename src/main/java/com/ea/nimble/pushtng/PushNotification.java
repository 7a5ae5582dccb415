/*
 * Gives scripts the push component by looking it up in the Nimble registry under the
 * implementation's id and casting it.
 */
package com.ea.nimble.pushtng;

import com.ea.nimble.Base;

/**
 * Finds the push component that the Nimble registry created from res/xml/components.xml.
 */
public class PushNotification {
    public static IPushNotification getComponent() {
        return (IPushNotification) Base.getComponent(PushNotificationImpl.COMPONENT_ID);
    }
}
