// Stand-in for Google's interactive media ads SDK (ad services are not rebuilt): an ad's error.
package com.google.ads.interactivemedia.v3.api;

/**
 * Not an Exception here, unlike the IMA SDK's AdError.
 */
public class AdError {
    public enum AdErrorCode { VAST_EMPTY_RESPONSE }

    private final AdErrorCode mErrorCode;
    private final String mMessage;

    public AdError(AdErrorCode errorCode, String message) {
        mErrorCode = errorCode;
        mMessage = message;
    }

    public AdErrorCode getErrorCode() {
        return mErrorCode;
    }

    @Override
    public String toString() {
        return "AdError " + mErrorCode + ": " + mMessage;
    }
}
