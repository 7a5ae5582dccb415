// Stand-in for the Facebook SDK (sign-in and sharing services are not rebuilt): the base of
// the shared contents, whose fields the dialogs send as extras.
package com.facebook.share.model;

import android.os.Bundle;

public abstract class ShareModel {
    private final Bundle mFields;

    protected ShareModel(Bundle fields) {
        mFields = new Bundle(fields);
    }

    public Bundle getFields() {
        return new Bundle(mFields);
    }
}
