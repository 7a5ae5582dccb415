// Stand-in for the Facebook SDK (sign-in and sharing services are not rebuilt): the outcome of a dialog.
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
