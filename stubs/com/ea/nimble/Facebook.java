// Replacement for a part of the game maker's Nimble library, which can't be had here:
// the Facebook session as the game sees it: open while there is a current access token.
package com.ea.nimble;

import com.facebook.AccessToken;

public class Facebook {
    private static final Facebook sComponent = new Facebook();

    public static Facebook getComponent() {
        return sComponent;
    }

    public boolean hasOpenSession() {
        return AccessToken.getCurrentAccessToken() != null;
    }
}
