// Stand-in for the Facebook SDK (sign-in and sharing services are not rebuilt): a game request to friends.
package com.facebook.share.model;

import android.os.Bundle;
import java.util.ArrayList;
import java.util.List;

public class GameRequestContent extends ShareModel {
    private GameRequestContent(Bundle fields) {
        super(fields);
    }

    public static class Builder {
        private final Bundle mFields = new Bundle();

        public Builder setRecipients(List<String> recipients) {
            mFields.putStringArrayList("to", recipients == null ? null : new ArrayList<String>(recipients));
            return this;
        }

        public Builder setMessage(String message) {
            mFields.putString("message", message);
            return this;
        }

        public GameRequestContent build() {
            return new GameRequestContent(mFields);
        }
    }
}
