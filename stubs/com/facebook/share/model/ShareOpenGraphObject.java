// Stand-in for the Facebook SDK (sign-in and sharing services are not rebuilt): an open-graph object.
package com.facebook.share.model;

import android.os.Bundle;

public class ShareOpenGraphObject extends ShareModel {
    private ShareOpenGraphObject(Bundle fields) {
        super(fields);
    }

    public static class Builder {
        private final Bundle mFields = new Bundle();

        public Builder putString(String key, String value) {
            mFields.putString(key, value);
            return this;
        }

        public ShareOpenGraphObject build() {
            return new ShareOpenGraphObject(mFields);
        }
    }
}
