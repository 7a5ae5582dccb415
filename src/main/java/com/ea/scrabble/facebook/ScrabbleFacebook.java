/*
 * Sends a Facebook game request from the current activity and reports the outcome to a
 * ScrabbleFacebookCallback. sendGameRequest keeps the callback in a field and registers the
 * instance for activity events. Then, on the UI thread, it either shows a GameRequestDialog or
 * reports that no session is open. The dialog's result comes back through onActivityResult, which
 * passes it to the CallbackManager, which in turn calls the registered FacebookCallback. Each path
 * reports at most once, with the field acting as the guard against a second report.
 */
package com.ea.scrabble.facebook;

import android.app.Activity;
import android.content.Intent;

import com.ea.nimble.ApplicationEnvironment;
import com.ea.nimble.ApplicationLifecycle;
import com.ea.nimble.Facebook;
import com.ea.nimble.IApplicationLifecycle;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.widget.GameRequestDialog;

import java.util.Arrays;
import java.util.List;

public class ScrabbleFacebook implements IApplicationLifecycle.ActivityEventCallbacks
{
    //-------------------------------------------------------------------------
    public static final String COMPONENT_ID = "com.ea.scrabble.facebook";

    //-------------------------------------------------------------------------
    private CallbackManager m_callbackManager = CallbackManager.Factory.create();
    /**
     * Non-null while a request is pending; the dialog callbacks report only while it is set and
     * clear it afterwards, so one request gives at most one report.
     */
    private ScrabbleFacebookCallback m_sendGameRequestCallback = null;

    //-------------------------------------------------------------------------
    public void sendGameRequest(String recipientID, String message, final ScrabbleFacebookCallback callback)
    {
        m_sendGameRequestCallback = callback;

        // Registration routes onActivityResult to this instance; without it the dialog result
        // would never reach m_callbackManager, and the callback would not fire.
        ApplicationLifecycle.getComponent().registerActivityEventCallbacks(this);

        ApplicationEnvironment.getCurrentActivity().runOnUiThread(new Runnable()
        {
            public void run()
            {
                // The dialog is built here, on the UI thread, for whichever activity is current
                // when run executes.
                Activity unityActivity = ApplicationEnvironment.getCurrentActivity();
                boolean hasSession = Facebook.getComponent().hasOpenSession();

                if (hasSession)
                {
                    // Create the game request dialog box
                    GameRequestDialog requestDialog = new GameRequestDialog(unityActivity);

                    // Set callback for the dialog box
                    requestDialog.registerCallback(
                            m_callbackManager,
                            new FacebookCallback<GameRequestDialog.Result>() {
                                public void onSuccess(GameRequestDialog.Result result) {
                                    if (m_sendGameRequestCallback != null)
                                    {
                                        // Success reports the request id with an empty error
                                        // message.
                                        callback.callback(result.getRequestId(), "");
                                        m_sendGameRequestCallback = null;
                                    }
                                }

                                public void onCancel() {
                                    if (m_sendGameRequestCallback != null)
                                    {
                                        // A cancel gives an empty id and a fixed message, so
                                        // callers can tell it from success by the empty id.
                                        callback.callback("", "User canceled request");
                                        m_sendGameRequestCallback = null;
                                    }
                                }

                                public void onError(FacebookException error) {
                                    if (m_sendGameRequestCallback != null)
                                    {
                                        String errorMessage = null;

                                        // A null error leaves errorMessage null, so the callback
                                        // then gets an empty id and a null message.
                                        if (error != null)
                                        {
                                            errorMessage = "Request failed";
                                        }

                                        callback.callback("", errorMessage);
                                        m_sendGameRequestCallback = null;
                                    }
                                }
                            });

                    // Format and send the request data
                    GameRequestContent content = null;
                    List<String> recipients = null;

                    if (recipientID != null)
                    {
                        // A comma-separated id list becomes the recipient list: for example,
                        // "12,34" gives ["12", "34"]. A null recipientID leaves recipients null.
                        recipients = Arrays.asList(recipientID.split(","));
                    }
                    String requestMessage = message;
                    if (requestMessage == null)
                    {
                        requestMessage = "Game Request";
                    }

                    // Send the game request
                    content = new GameRequestContent.Builder()
                            .setRecipients(recipients)
                            .setMessage(requestMessage)
                            .build();
                    requestDialog.show(content);
                }
                else
                {
                    // Without a session no dialog is shown, and the callback, if non-null, gets an
                    // empty id and an explanation.
                    if (callback != null)
                    {
                        callback.callback("", "Request failed as there is no active session.");
                        m_sendGameRequestCallback = null;
                    }
                }
            }
        });
    }

    //-------------------------------------------------------------------------
    @Override
    public void onNewIntent(Activity activity, Intent intent) {}

    @Override
    public boolean onBackPressed()
    {
        return true;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {}

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data)
    {
        // Forwards every activity result to the Facebook SDK, which picks out the game request
        // dialog's result and calls the FacebookCallback registered above.
        m_callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    public static void ShowGameRequestDialog(String recipientID, String title, ScrabbleFacebookCallback callback){
        // A new instance per call gives each request its own CallbackManager and pending-callback
        // field.
        ScrabbleFacebook facebook = new ScrabbleFacebook();
        facebook.sendGameRequest(recipientID, title, callback);
    }


}
