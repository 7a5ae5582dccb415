// Stand-in for the Facebook SDK (sign-in and sharing services are not rebuilt): a failed request.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
