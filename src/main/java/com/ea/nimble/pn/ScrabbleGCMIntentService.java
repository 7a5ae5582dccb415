/*
 * Turns an incoming GCM message into a status-bar notification. onMessage picks the payload whose
 * "eamobile-message_" key matches a language, trying the app language, then that language without
 * its region, then "all", then the device language. If a payload is found, its message id is
 * appended to a cached list while the main application runs. processIncomingMessage then shows the
 * notification only when no activity has window focus and the stored preference allows it.
 * genNotification keeps every payload it has shown in a static list and reposts one inbox-style
 * notification under a fixed id, so each message replaces the previous notification and shows all
 * payloads, newest first.
 */
package com.ea.nimble.pn;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.ea.nimble.ApplicationEnvironment;
import com.ea.nimble.Persistence;
import com.ea.nimble.PersistenceService;
import com.ea.nimble.pushnotificationgoogle.GCMIntentService;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ScrabbleGCMIntentService extends GCMIntentService
{
    public static final String TAG = "ScrabbleGCMIntentService";
    /**
     * Holds every payload passed to genNotification in this process, in arrival order; its size
     * becomes the notification number and its entries become the inbox lines.
     */
    public static List<String> mPNList = new ArrayList<String>();

    /**
     * Posts a notification only when there is no current activity or that activity lacks window
     * focus; the "Enabled" flag in the "PushNotification" preferences counts as true until
     * something writes it.
     */
    @Override
    protected void processIncomingMessage(Context context, String messagePayload, String messageId, String messageSoundFilePathOrName, Bundle messageExtras)
    {
        Activity currentActivity = ApplicationEnvironment.getCurrentActivity();
        if((currentActivity == null) || !currentActivity.hasWindowFocus())
        {
            SharedPreferences prefs = getApplicationContext().getSharedPreferences("PushNotification", Context.MODE_PRIVATE);
            boolean isPushNotificationEnable = prefs.getBoolean("Enabled", true);
            if (isPushNotificationEnable)
            {
                genNotification(context, messagePayload, messageId, messageSoundFilePathOrName, messageExtras);
            }
        }
    }

    /**
     * A single fixed id makes each notify call replace the earlier notification instead of adding
     * another.
     */
    static final int NOTIFICATION_ID = 2;

    static void genNotification(Context context, String messagePayload, String messageId, String soundFileName, Bundle extras)
    {

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        final Context appContext = context.getApplicationContext();
        final String appName = (String) context.getPackageManager().getApplicationLabel(context.getApplicationInfo());

        // getIdentifier returns 0 when the package has no drawable with that name, so the
        // application icon is used instead.
        int smallIcon = context.getResources().getIdentifier(
                "icon_pushnotification_custom", "drawable",
                context.getPackageName());
        if (smallIcon == 0)
            smallIcon = context.getApplicationContext()
                    .getApplicationInfo().icon;



        Intent notificationIntent = appContext.getPackageManager()
                .getLaunchIntentForPackage(appContext.getPackageName());

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent for the launch
        // activity and refreshes its extras on every message.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);




        // The payload is added before building, so the count includes this message: the third
        // message in a process gives number 3.
        mPNList.add(messagePayload);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(appContext)
                .setContentTitle(appName)
                .setContentText(messagePayload)
                .setSmallIcon(smallIcon)
                .setContentIntent(contentIntent)
                .setNumber(mPNList.size())
                .setDefaults(Notification.DEFAULT_SOUND)
                .setAutoCancel(true);

        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
        inboxStyle.setBigContentTitle(appName);
        // Walks the list from its end so the newest payload is the first line; the list [a, b, c]
        // yields the lines c, b, a.
        for(int i=mPNList.size()-1; i>=0; --i) {
            inboxStyle.addLine(mPNList.get(i));
        }
        builder.setStyle(inboxStyle);
        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }

    /**
     * Fields start as empty strings, so callers can test the payload's length without a null
     * check.
     */
    private class NotificationInfo
    {
        public String payload = "";
        public String messageId = "";
        public String songName = "";
    }
    
    /**
     * Scans every key: a key starting with the search key supplies the payload, and keys starting
     * with "messageId" or "eamobile-song" supply the value stored under that exact name. Because
     * matching is by prefix, "eamobile-message_en" also matches "eamobile-message_en_US". When
     * several keys match, the last one iterated wins.
     */
    private NotificationInfo getCustomPayloadFromBundle(Bundle extras, String languageCode)
    {
        NotificationInfo notificationInfo = new NotificationInfo();

        String searchKey = "eamobile-message_" + languageCode;

        Log.v(TAG, "getCustomPayloadFromBundle : search key = " + searchKey);

        for(String key : extras.keySet())
        {
            if (key.startsWith(searchKey))
            {
                try
                {
                    // The payload is URL-decoded as UTF-8; if decoding throws, the payload keeps
                    // its earlier value, which is empty when no earlier key matched.
                    notificationInfo.payload = URLDecoder.decode(extras.getString(key), "UTF-8");
                }
                catch (Exception e)
                {
                }
            }

            if (key.startsWith("messageId"))
            {
                Log.v(TAG, "message id is " + extras.getString("messageId"));
                notificationInfo.messageId = extras.getString("messageId");
            }

            if (key.startsWith("eamobile-song"))
            {
                Log.v(TAG, "sound file to play is " + extras.getString("eamobile-song"));
                notificationInfo.songName = extras.getString("eamobile-song");
            }
    
        }
        
        return notificationInfo;
    }
    

    /**
     * Example: with app language "pt-BR", the lookups are "pt-BR", "pt", "all", then the device
     * language such as "en". When the main application is not running, the app language is the
     * device language.
     */
    @Override
    protected void onMessage(Context context, Intent intent)
    {
        Log.v(TAG, "Real - onMessage start");

        final Bundle extras = intent.getExtras();

        Log.v(TAG, "Real - message stuff: " + extras.toString());

        String defaultLang = Locale.getDefault().getLanguage();
        String nimbleLang = defaultLang;

        if (ApplicationEnvironment.isMainApplicationRunning())
        {
            nimbleLang = ApplicationEnvironment.getComponent().getApplicationLanguageCode();
        }

        String nimbleLangNoCountryCode = nimbleLang;
        // Strips the region after the first '-' or '_', so "zh_TW" becomes "zh"; with neither
        // separator, the second lookup repeats the first.
        int langIndex = nimbleLang.indexOf('-');

        if (langIndex >= 0)
        {
            nimbleLangNoCountryCode = nimbleLang.substring(0, langIndex);
        }
        else
        {
            // Language codes may also use _ instead of -
            langIndex = nimbleLang.indexOf('_');

            if (langIndex >= 0)
            {
                nimbleLangNoCountryCode = nimbleLang.substring(0, langIndex);
            }
        }

        NotificationInfo notificationInfo = getCustomPayloadFromBundle(extras, nimbleLang);
        if (notificationInfo.payload.length() == 0)
        {
            notificationInfo = getCustomPayloadFromBundle(extras, nimbleLangNoCountryCode);
            if (notificationInfo.payload.length() == 0)
            {
                notificationInfo = getCustomPayloadFromBundle(extras, "all");
                if (notificationInfo.payload.length() == 0)
                {
                    notificationInfo = getCustomPayloadFromBundle(extras, defaultLang);
                }
            }
        }

        // With no payload for any tried language, nothing is saved or shown.
        if (notificationInfo.payload.length() == 0)
        {
            Log.v(TAG, "*****Received PN but message payload did not match app selected language. Suppressing PN*****");
        }
        else
        {
            // Save the message ID to the persistent cache.
            try
            {
                // Appends the id to the list stored under "GCMMessageId" in cache storage and
                // synchronizes it. Any exception is caught, so the notification is still
                // processed.
                if (ApplicationEnvironment.isMainApplicationRunning())
                {
                    Log.v(TAG, "Attempting to save PN details to persistent cache. Assumption is that the application is running");
                    if (notificationInfo.messageId != null && notificationInfo.messageId.length() > 0)
                    {
                        Persistence persistence = PersistenceService.getPersistenceForNimbleComponent("ScrabbleGCMIntentService", Persistence.Storage.CACHE);
                        ArrayList<String> messageIdsList = (ArrayList<String>)persistence.getValue("GCMMessageId");
                        if (messageIdsList == null)
                        {
                            messageIdsList = new ArrayList<String>();
                        }
                        messageIdsList.add(notificationInfo.messageId);
                        persistence.setValue("GCMMessageId", messageIdsList);
                        persistence.synchronize();
                    }
                }
            }
            catch(Exception e)
            {
                com.ea.nimble.Log.Helper.LOGD(this, "GCM failed to save campaign ID to persistent. App was probably killed.");
                e.printStackTrace();
            }    
            processIncomingMessage(context, notificationInfo.payload, notificationInfo.messageId, notificationInfo.songName, extras);
        }


    }
}
