/*
 * Schedules, posts, cancels and saves local notifications. scheduleNotification turns a delay into
 * a StackableNotification with an absolute fire time. It hands that notification to
 * NotificationJobService on API levels above 25, or to an AlarmManager broadcast on older ones,
 * and records it in a static cache keyed by id. issue builds and posts the notification when the
 * job or broadcast fires. cancel and cancelAllNotifications undo scheduling and drop cache
 * entries, while SaveNotificationsCache, SaveNotifications and LoadNotifications carry pending
 * notifications through SharedPreferences so they can be scheduled again later.
 */
package com.ea.scrabble.notifications;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;
import android.util.SparseArray;

import com.ea.scrabble.UnityPlayerNativeActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class NotificationManagerHelper
{
    //--- Helpers ------------------------------------------------------------
    private NotificationManagerHelper()
    {
        // Throwing keeps the class from being instantiated, even by reflection, since it only
        // holds static members.
        throw new AssertionError();
    }

    /**
     * Holds the shared static state. Its initialisers run on first use, so sContext is whatever
     * UnityPlayerNativeActivity.mActivity is at that moment, and both managers stay null if it is
     * null.
     */
    private static class Constant
    {
        private static final String LOG_TAG = "LocalNotes";

        /**
         * Next id to hand out; an id serves as job id, PendingIntent request code and cache key,
         * and the counter is reset to 0 only by cancelAllNotifications.
         */
        private static int sNotificationId = 0;
        /**
         * Pending notifications by id; scheduleNotification adds entries and cancel removes them.
         */
        private static SparseArray<StackableNotification> sNotificationCache = new SparseArray<StackableNotification>();
        private static Context sContext = UnityPlayerNativeActivity.mActivity;
        private static AlarmManager sAlarmManager = (sContext == null) ? null : (AlarmManager) sContext.getSystemService(Context.ALARM_SERVICE);
        private static NotificationManagerCompat sNotificationManager = (sContext == null) ? null : NotificationManagerCompat.from(sContext);

    }
    private static AlarmManager getAlarmManager(Context ctx)
    {
        // A null ctx falls back to the manager built from sContext, which is itself null when no
        // activity existed at first use.
        return ctx == null ? Constant.sAlarmManager : (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
    }

    private static NotificationManagerCompat getNotificationManager(Context context)
    {
        return  context == null ? Constant.sNotificationManager : NotificationManagerCompat.from(context);
    }

    //--- Accessible methods and variables-------------------------------------

    public static SparseArray<StackableNotification> getNotificationCache()
    {
        return Constant.sNotificationCache;
    }

    @TargetApi(Build.VERSION_CODES.O)
    public static void scheduleNotification(long fireTime, String title, String text)
    {
        // Uses the shared sContext, so this overload depends on Constant having found an activity
        // or on LoadNotifications having set one.
        scheduleNotification(fireTime,  title,  text, Constant.sContext);
    }

    @TargetApi(Build.VERSION_CODES.O)
    public static void scheduleNotification(long fireTime, String title, String text, Context ctx)
    {
        // fireTime is a delay in ms, while absoluteFireTime is the wall-clock fire time stored on the
        // notification. For example, now 1,000,000 plus a delay of 60,000 gives 1,060,000.
        long absoluteFireTime = System.currentTimeMillis() + fireTime ;
        Log.d(Constant.LOG_TAG, String.format(Locale.ENGLISH, "scheduleNotification(): current time = %d, fire time = %d",
                System.currentTimeMillis(), absoluteFireTime));

        // Post-increment gives ids 0, 1, 2 and so on, in call order.
        StackableNotification notification = new StackableNotification(Constant.sNotificationId++, absoluteFireTime)
                .setIconId(getIconId(ctx))
                .setTitle(title)
                .setMessage(text);

        // Above API 25 (N_MR1), JobScheduler takes the relative delay. Below it, the alarm needs a
        // time on the elapsed-realtime clock, so the delay is added to it: 60,000 ms after an
        // elapsedRealtime of 5,000,000 fires at 5,060,000.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1)
        {
            NotificationJobService.schedule(notification, fireTime, ctx);
        }
        else
        {
            long elapsedRealtime = SystemClock.elapsedRealtime();
            fireTime += elapsedRealtime;
            // The notification id is the request code, which cancel uses again to look this
            // broadcast up.
            getAlarmManager(ctx).set(AlarmManager.ELAPSED_REALTIME, fireTime, PendingIntent.getBroadcast(ctx, notification.getId(), NotificationReceiver.Action.SHOW.newIntent(notification), PendingIntent.FLAG_UPDATE_CURRENT));
        }
        // Cached whichever path scheduled it, so cancelling and saving see each pending
        // notification.
        Constant.sNotificationCache.put(notification.getId(), notification);
    }

    @TargetApi(Build.VERSION_CODES.O)
    public static void issue(Context ctx, StackableNotification notification)
    {

        // Posts on the local channel; on API 26 and above that channel must exist, and the static
        // initialiser creates it.
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx, CHANNEL_ID_LOCAL);

        // Required fields
        builder.setSmallIcon(notification.getIconId())
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true);

        // Above API 25 a tap starts the app's launcher activity. Below, taps and dismissals go out
        // as OPEN and DELETE broadcasts carrying the notification, each keyed by its id.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1)
        {
            // creates an intent to start the current activity (the one linked with the launcher) by using PackageManager to discover it
            Intent launchIntent = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
            PendingIntent  contentIntent = PendingIntent.getActivity(ctx, 0, launchIntent,0);
            builder.setContentIntent(contentIntent);

        }
        else
        {
            builder.setContentIntent(PendingIntent.getBroadcast(ctx, notification.getId(), NotificationReceiver.Action.OPEN.newIntent(notification), PendingIntent.FLAG_UPDATE_CURRENT))
                   .setDeleteIntent(PendingIntent.getBroadcast(ctx, notification.getId(), NotificationReceiver.Action.DELETE.newIntent(notification), PendingIntent.FLAG_UPDATE_CURRENT));
        }

        // Alerts
        builder.setDefaults(Notification.DEFAULT_ALL);

        // Optional fields
        builder.setContentTitle(notification.getTitle())
               .setContentText(notification.getMessage())
               .setTicker(notification.getMessage());

        builder.setStyle(new NotificationCompat.BigTextStyle()
                .setBigContentTitle(notification.getTitle())
                .bigText(notification.getMessage()));

        // Every notification is posted under id 0, so a later one replaces the one on screen, and
        // cancel clears id 0.
        getNotificationManager(ctx).notify(0, builder.build());

    }

    /**
     * Cancel all notifications
     */
    public static void cancelAllNotifications()
    {
        // cancel removes the entry at index 0 on each pass, which is what shrinks the cache and
        // ends this loop.
        while (Constant.sNotificationCache.size() > 0)
        {
            StackableNotification notification = Constant.sNotificationCache.valueAt(0);
            cancel(Constant.sContext, notification);
        }

        // Cancels every job of this app, including any the cache no longer lists.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1)
            NotificationJobService.CancelAll(Constant.sContext);

        // Resetting the counter makes ids start again at 0 once nothing is pending.
        Constant.sNotificationId = 0;
        getNotificationManager(Constant.sContext).cancelAll();
    }

    public static void cancel(Context ctx, StackableNotification notification)
    {

        // Above API 25 only the job is cancelled; below, the shown notification and any alarm
        // broadcast for each action are removed.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1)
            NotificationJobService.cancel(notification.getId(), ctx);
        else
        {
            getNotificationManager(ctx).cancel(0);
            for (NotificationReceiver.Action action : NotificationReceiver.Action.values())
            {
                // FLAG_NO_CREATE returns null when no matching PendingIntent exists, so only
                // existing ones are cancelled, both at the AlarmManager and on the intent itself.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(ctx, notification.getId(), action.newIntent(), PendingIntent.FLAG_NO_CREATE);
                if (pendingIntent != null)
                {
                    getAlarmManager(ctx).cancel(pendingIntent);
                    pendingIntent.cancel();
                }
            }
        }
        Constant.sNotificationCache.remove(notification.getId());
    }

    private static int getIconId(Context ctx)
    {
        if (ctx == null)
        {
            Log.d(Constant.LOG_TAG, "getIconId() failed. context=null");
            return 0;
        }

        // getIdentifier returns 0 when no drawable of that name exists, the same value as the
        // null-context case.
        int iconId = ctx.getResources().getIdentifier(ICON_SMALL, "drawable", ctx.getPackageName());
        Log.d(Constant.LOG_TAG, "getIconId = " + iconId);
        return iconId;
    }

    //--- Methods to keep the notification when the app goes to background------------------------------------

    public static void SaveNotificationsCache()
    {
        // Writes "CASHED_NOTIFICATIONS" as SIZE plus NOTIFICATION_i entries of the form
        // "fireTime,title,message", with absolute fire times. Commas inside the title or message
        // are stored as "%2C" (and "%" as "%25"), so each entry keeps three fields.
        if(Constant.sContext == null){
            Log.d(Constant.LOG_TAG, "Cant save NotificationCache! Context is null");
            return;
        }

        if(Constant.sNotificationCache.size() < 1)
        {
            Log.d(Constant.LOG_TAG, "Nothing to save NotificationCache! sNotificationCache.size() = " + Constant.sNotificationCache.size());
            // Entries saved before a cancel must not be saved again at power-off.
            Constant.sContext.getSharedPreferences("CASHED_NOTIFICATIONS", Context.MODE_PRIVATE).edit().clear().commit();
            return;
        }

        SharedPreferences preferences = Constant.sContext.getSharedPreferences("CASHED_NOTIFICATIONS", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefs = preferences.edit();
        // The stored set is rewritten in full each time: cleared, then SIZE, then entries 0 to
        // SIZE-1 in cache index order.
        prefs.clear();
        prefs.putInt("SIZE", Constant.sNotificationCache.size());
        for (int i = 0; i < Constant.sNotificationCache.size(); i++) {
            StackableNotification n = Constant.sNotificationCache.valueAt(i);
            // getFireTime is the absolute time set by scheduleNotification, for example 1,060,000,
            // not the delay it was given.
            String savedNotification = n.getFireTime() + "," + escapeField(n.getTitle()) + "," + escapeField(n.getMessage());
            prefs.putString("NOTIFICATION_" + i, savedNotification);
        }
        prefs.commit();
        Log.d(Constant.LOG_TAG, "TrySaveNotificationCache completed");
    }

    private static String escapeField(String field)
    {
        // String.valueOf turns a null field into "null". Escaping "%" first makes text round-trip:
        // "a%2Cb" is stored as "a%252Cb" and read back unchanged.
        return String.valueOf(field).replace("%", "%25").replace(",", "%2C");
    }

    private static String unescapeField(String field)
    {
        // Undoes escapeField in reverse order: "a%2Cb" gives "a,b", and "a%252Cb" gives "a%2Cb".
        return field.replace("%2C", ",").replace("%25", "%");
    }

    public static void LoadNotifications(Context context)
    {

        // Adopting the caller's context lets later calls that rely on sContext work when no
        // activity existed at first use.
        if(Constant.sContext == null)
        {
            Constant.sContext = context;
            Log.d(Constant.LOG_TAG, "sContext is null");
        }

        if(Constant.sNotificationCache == null)
        {
            Log.d(Constant.LOG_TAG, "Cant load NotificationCache! sNotificationCache is null");
            return;
        }

        // Reads the NOTIFICATIONS set written by SaveNotifications, whose first field is a
        // remaining delay rather than an absolute time.
        SharedPreferences preferences = context.getSharedPreferences("NOTIFICATIONS", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefs = preferences.edit();

        int cacheSize = preferences.getInt("SIZE", 0);
        if(cacheSize == 0)
        {
            Log.d(Constant.LOG_TAG,"Nothing to load ! cacheSize = " + cacheSize);
            return;
        }

        for (int i = 0; i < cacheSize; i++)
        {
            String savedNotification = preferences.getString("NOTIFICATION_" + i, null);
            if(savedNotification != null)
            {
                // The limit -1 keeps empty trailing fields, so an empty message still gives three
                // parts, while escaping keeps commas in the text from adding more.
                String[] params = savedNotification.split(",", -1);
                if(params.length == 3)
                {

                    // params[0] is passed as a delay and added to the current time; each call
                    // caches the notification again under a fresh id.
                    scheduleNotification(Long.parseLong(params[0]), unescapeField(params[1]), unescapeField(params[2]), context);
                }

            }
        }
        // Clearing after scheduling keeps a later load from scheduling the same entries twice.
        prefs.clear();
        prefs.commit();
        Log.d(Constant.LOG_TAG, "TryLoadNotificationCache completed");
    }

    public static void SaveNotifications(Context context)
    {
        // Refreshes CASHED_NOTIFICATIONS from the cache first; with an empty cache, the entries
        // already stored there are used as they are.
        if(Constant.sNotificationCache.size() != 0)
            SaveNotificationsCache();

        List<Long> times = new ArrayList<Long>();
        List<String> titles = new ArrayList<String>();
        List<String> messages = new ArrayList<String>();

        SharedPreferences preferences = context.getSharedPreferences("CASHED_NOTIFICATIONS", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefs = preferences.edit();

        int cacheSize = preferences.getInt("SIZE", 0);
        if(cacheSize == 0)
        {
            Log.d(Constant.LOG_TAG,"Nothing to clear ! cacheSize = " + cacheSize);
            return;
        }

        for (int i = 0; i < cacheSize; i++)
        {
            String savedNotification = preferences.getString("NOTIFICATION_" + i, null);
            if(savedNotification != null)
            {
                String[] params = savedNotification.split(",", -1);
                if(params.length == 3)
                {
                    // Keep only notifications that have not fired yet, stored as remaining delay
                    if((Long.parseLong(params[0]) - System.currentTimeMillis()) >= 0)
                    {
                        // An entry due at 1,060,000 and read at 1,000,000 is kept as 60,000; one
                        // due at 990,000 gives -10,000 and was skipped above.
                        times.add((Long.parseLong(params[0]) - System.currentTimeMillis()));
                        titles.add(params[1]);
                        messages.add(params[2]);
                    }
                }
            }

        }



        preferences = context.getSharedPreferences("NOTIFICATIONS", Context.MODE_PRIVATE);
        prefs = preferences.edit();
        if(times.size() > 0) {
            prefs.clear();
            prefs.putInt("SIZE", times.size());
            for (int i = 0; i < times.size(); i++) {
                // Title and message are written still escaped, and LoadNotifications undoes the
                // escaping.
                String savedNotification =  times.get(i) + "," + titles.get(i) + "," + messages.get(i);
                prefs.putString("NOTIFICATION_" + i, savedNotification);
            }
            prefs.commit();
        } else
            Log.d(Constant.LOG_TAG, "All notifications was showed! Nothing to save");

    }
    //--- Constants
    public static final String CHANNEL_ID_REMOTE = "com_ea_scrabble_notification_channel_remote";
    public static final String CHANNEL_ID_LOCAL = "com_ea_scrabble_notification_channel_local";
    public static final String ICON_LARGE = "app_icon";
    public static final String ICON_SMALL = "icon_pushnotification_custom";

    // create notification channels for >= 8 Oreo system
    @TargetApi(Build.VERSION_CODES.O)
    public static void createNotificationChannel()
    {

        try
        {
            // Each channel is created in its own try, so a failure on the first, such as one from
            // a null sContext, still lets the second be tried; errors are only printed.
            NotificationChannel localChannel = new NotificationChannel(CHANNEL_ID_LOCAL, "Scrabble events", NotificationManager.IMPORTANCE_DEFAULT);
            localChannel.setDescription("Scrabble local notifications");
            localChannel.enableLights(true);
            localChannel.setLightColor(Color.RED);
            localChannel.enableVibration(true);
            localChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            NotificationManager notificationManager = (NotificationManager) Constant.sContext.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(localChannel);
        }
        catch(Exception e){
            System.out.println(e.toString());
        }
        try
        {
            NotificationChannel remoteChannel = new NotificationChannel(CHANNEL_ID_REMOTE, "Scrabble notifications", NotificationManager.IMPORTANCE_DEFAULT);
            remoteChannel.setDescription("Scrabble remote notifications");
            remoteChannel.enableLights(true);
            remoteChannel.setLightColor(Color.RED);
            remoteChannel.enableVibration(true);
            remoteChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            NotificationManager notificationManager = (NotificationManager) Constant.sContext.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(remoteChannel);
        }
        catch(Exception e){
            System.out.println(e.toString());
        }
    }

    static {
        // Runs once when the class loads, so channels exist before issue posts on API 26 and
        // above; it uses Constant.sContext as it is at that moment.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1)
            createNotificationChannel();
    }
}
