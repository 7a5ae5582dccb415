// Stand-in for the Facebook SDK (sign-in and sharing services are not rebuilt): the signed-in
// player's token, expired for data access once its date has passed.
package com.facebook;

import java.util.Date;

public class AccessToken {
    /**
     * Kept only in memory, where the Facebook SDK also saves it across restarts.
     */
    private static AccessToken sCurrentAccessToken;

    private final Date mDataAccessExpirationTime;

    public AccessToken(Date dataAccessExpirationTime) {
        mDataAccessExpirationTime = dataAccessExpirationTime;
    }

    public static AccessToken getCurrentAccessToken() {
        return sCurrentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        sCurrentAccessToken = accessToken;
    }

    public Date getDataAccessExpirationTime() {
        return mDataAccessExpirationTime;
    }

    public boolean isDataAccessExpired() {
        return new Date().after(mDataAccessExpirationTime);
    }
}
