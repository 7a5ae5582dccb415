// Stand-in for the Facebook SDK (sign-in and sharing services are not rebuilt): an open-graph action on objects.
package com.facebook.share.model;

import android.os.Bundle;

public class ShareOpenGraphAction extends ShareModel {
    private ShareOpenGraphAction(Bundle fields) {
        super(fields);
    }

    public static class Builder {
        private final Bundle mFields = new Bundle();

        public Builder setActionType(String actionType) {
            mFields.putString("action_type", actionType);
            return this;
        }

        public Builder putObject(String key, ShareOpenGraphObject object) {
            mFields.putBundle(key, object.getFields());
            return this;
        }

        public ShareOpenGraphAction build() {
            return new ShareOpenGraphAction(mFields);
        }
    }
}
