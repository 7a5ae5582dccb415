// Stand-in for the Facebook SDK (sign-in and sharing services are not rebuilt): a link with a quote.
package com.facebook.share.model;

import android.os.Bundle;
import android.net.Uri;

public class ShareLinkContent extends ShareModel {
    private ShareLinkContent(Bundle fields) {
        super(fields);
    }

    public static class Builder {
        private final Bundle mFields = new Bundle();

        /**
         * A null URL throws here, while the Facebook SDK builder accepts it.
         */
        public Builder setContentUrl(Uri contentUrl) {
            mFields.putString("href", contentUrl.toString());
            return this;
        }

        public Builder setQuote(String quote) {
            mFields.putString("quote", quote);
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(mFields);
        }
    }
}
