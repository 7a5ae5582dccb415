// Stand-in for the Facebook SDK (sign-in and sharing services are not rebuilt): an open-graph action to share.
package com.facebook.share.model;

import android.os.Bundle;

public class ShareOpenGraphContent extends ShareModel {
    private ShareOpenGraphContent(Bundle fields) {
        super(fields);
    }

    public static class Builder {
        private final Bundle mFields = new Bundle();

        public Builder setPreviewPropertyName(String previewPropertyName) {
            mFields.putString("preview_property_name", previewPropertyName);
            return this;
        }

        public Builder setAction(ShareOpenGraphAction action) {
            mFields.putBundle("action", action.getFields());
            return this;
        }

        public ShareOpenGraphContent build() {
            return new ShareOpenGraphContent(mFields);
        }
    }
}
