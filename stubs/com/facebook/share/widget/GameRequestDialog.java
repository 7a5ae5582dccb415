// Stand-in for the Facebook SDK (sign-in and sharing services are not rebuilt): the game request
// dialog. show starts the web dialog for a result, with the content's fields as extras; the result
// reaches the registered callback: an "error" extra -> onError, RESULT_OK -> onSuccess with the
// "request" id, else onCancel.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.GameRequestContent;

public class GameRequestDialog {
    public static final int REQUEST_CODE = 0xface + 2;

    /**
     * Holds only the request id here, while the Facebook SDK's Result also lists the recipients
     * through getRequestRecipients.
     */
    public static class Result {
        private final String mRequestId;

        Result(String requestId) {
            mRequestId = requestId;
        }

        public String getRequestId() {
            return mRequestId;
        }
    }

    private final Activity mActivity;

    public GameRequestDialog(Activity activity) {
        mActivity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Result> callback) {
        callbackManager.registerCallback(REQUEST_CODE, new CallbackManager.ResultHandler() {
            public void onActivityResult(int resultCode, Intent data) {
                String error = data == null ? null : data.getStringExtra("error");
                if (error != null) {
                    callback.onError(new FacebookException(error));
                } else if (resultCode == Activity.RESULT_OK) {
                    callback.onSuccess(new Result(data.getStringExtra("request")));
                } else {
                    callback.onCancel();
                }
            }
        });
    }

    /**
     * Sends a plain view intent here, while the Facebook SDK shows the dialog in its own activity.
     */
    public void show(GameRequestContent content) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/dialog/apprequests"))
                .putExtras(content.getFields());
        mActivity.startActivityForResult(intent, REQUEST_CODE);
    }
}
