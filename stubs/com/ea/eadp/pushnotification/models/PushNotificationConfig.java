// Replacement for a part of the game maker's push notification library, which can't be had here:
// what a registration says of the player.
package com.ea.eadp.pushnotification.models;

public class PushNotificationConfig {
    private String mUserAlias;
    private String mDateOfBirth;
    private boolean mDisabled;

    public String getUserAlias() {
        return mUserAlias;
    }

    public void setUserAlias(String userAlias) {
        mUserAlias = userAlias;
    }

    public String getDateOfBirth() {
        return mDateOfBirth;
    }

    public void setDateOfBirth(String dateOfBirth) {
        mDateOfBirth = dateOfBirth;
    }

    public boolean isDisabled() {
        return mDisabled;
    }
}
