/*
 * Checks local notifications end to end under Robolectric. NotificationManagerHelper schedules
 * each notification as a JobScheduler job and keeps it in a cache keyed by the job id.
 * NotificationJobService posts the notification when its job runs, and NotificationReceiver shows,
 * opens or deletes one sent to it by broadcast. Pausing the game saves the cache with absolute
 * fire times, a shutdown broadcast saves the remaining delays, and a power-on broadcast schedules
 * them again. Whenever the game window has focus, a notification due to be posted is dropped. The
 * helper is reached only through static methods, so launch gives each test a new game activity and
 * empties the helper first.
 */
package com.ea.scrabble.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Network;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.PersistableBundle;

import com.ea.scrabble.GameHost;
import com.ea.scrabble.UnityPlayerNativeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    /**
     * Source of the JobScheduler, NotificationManager and preferences that the assertions read;
     * every broadcast is sent through it.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Its pause, resume and windowFocusChanged calls drive the game lifecycle that the helper
     * reacts to.
     */
    private ActivityController<UnityPlayerNativeActivity> game;

    @Before
    public void launch() throws Exception {
        game = GameHost.launch();
        // The helper keeps the game activity it first saw; each test has a new one.
        ReflectionHelpers.setStaticField(Class.forName(NotificationManagerHelper.class.getName() + "$Constant"), "sContext", game.get());
        // Removes jobs, cache entries and posted notifications left by an earlier test and
        // restarts the ids at 0, as the cancelAll test shows, so each test can find its first
        // notification at index 0.
        NotificationManagerHelper.cancelAllNotifications();
    }

    @Test
    public void scheduledNotificationIsPostedWhenItsJobRunsUnlessTheGameHasFocus() {
        NotificationManagerHelper.scheduleNotification(60000, "Your move", "Play QUIXOTIC");

        // This is the only job, because launch emptied the scheduler; its id is also the cache
        // key.
        JobInfo job = jobs().get(0);
        StackableNotification cached = NotificationManagerHelper.getNotificationCache().get(job.getId());
        assertEquals("Your move", cached.getTitle());
        // A 60000 ms delay becomes a window from 59000 to 60000 ms, so the job may run up to one
        // second early but never later than asked.
        assertEquals(59000, job.getMinLatencyMillis());
        assertEquals(60000, job.getMaxExecutionDelayMillis());
        // The job's extras carry the whole notification as JSON, so runJob can hand it to the
        // service with nothing but the job's id and extras.
        assertTrue(job.getExtras().getString(StackableNotification.KEY).contains("\"mTitle\":\"Your move\""));

        // The game has no window focus yet, so this run posts.
        runJob(job);
        Notification posted = shadowOf(manager()).getAllNotifications().get(0);
        assertEquals(NotificationManagerHelper.CHANNEL_ID_LOCAL, posted.getChannelId());
        assertEquals("Your move", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Play QUIXOTIC", posted.extras.getString(Notification.EXTRA_TEXT));

        // Clears the first post so that the second run is judged on its own; with focus, the same
        // job runs but posts nothing.
        manager().cancelAll();
        game.windowFocusChanged(true);
        runJob(job);
        assertEquals(0, shadowOf(manager()).size());
    }

    private void runJob(JobInfo job) {
        // JobParameters is built by reflection because its constructor is hidden; only the job id
        // and the extras carry data, and the rest are null, 0 or false. The thirteen parameter
        // types must match that constructor in the SDK the test runs on, or the call fails.
        JobParameters params = ReflectionHelpers.callConstructor(JobParameters.class,
                ClassParameter.from(IBinder.class, null), ClassParameter.from(String.class, null),
                ClassParameter.from(int.class, job.getId()), ClassParameter.from(PersistableBundle.class, job.getExtras()),
                ClassParameter.from(Bundle.class, null), ClassParameter.from(ClipData.class, null),
                ClassParameter.from(int.class, 0), ClassParameter.from(boolean.class, false),
                ClassParameter.from(boolean.class, false), ClassParameter.from(boolean.class, false),
                ClassParameter.from(Uri[].class, null), ClassParameter.from(String[].class, null),
                ClassParameter.from(Network.class, null));
        // Asserted on every run, focus or not, so a run that posts nothing still has to return
        // true.
        assertTrue(Robolectric.setupService(NotificationJobService.class).onStartJob(params));
    }

    @Test
    public void cancelAllRemovesJobsCachePostedOnesAndRestartsIds() {
        // Two jobs, a notification posted straight to the manager, and a pause and resume that
        // runs the pause save: the cancel below has to undo all of them.
        NotificationManagerHelper.scheduleNotification(60000, "a", "b");
        NotificationManagerHelper.scheduleNotification(90000, "c", "d");
        manager().notify(0, new Notification());
        game.pause().resume();

        NotificationManagerHelper.cancelAllNotifications();
        assertEquals(0, jobs().size());
        assertEquals(0, NotificationManagerHelper.getNotificationCache().size());
        assertEquals(0, shadowOf(manager()).size());
        // A pause and a shutdown after the cancel must save nothing, so the shutdown list stays at
        // size 0.
        game.pause();
        broadcast(Intent.ACTION_SHUTDOWN);
        assertEquals(0, app.getSharedPreferences("NOTIFICATIONS", Context.MODE_PRIVATE).getInt("SIZE", 0));
        // Ids restart after a cancel, so the new notification is cached under 0 again, not under
        // 2.
        NotificationManagerHelper.scheduleNotification(60000, "e", "f");
        assertEquals("e", NotificationManagerHelper.getNotificationCache().get(0).getTitle());
    }

    @Test
    public void pauseSavesTheCacheWithAbsoluteFireTimes() {
        // Sets the lower bound for the fire time. For example, with before at 1,000,000 the saved
        // value must lie between 1,060,000 and the time of the check plus 60000.
        long before = System.currentTimeMillis();
        NotificationManagerHelper.scheduleNotification(60000, "Your move", "Play");
        game.pause();

        // Pause writes to this file, under the name as the code spells it: a count under SIZE and
        // one entry per notification.
        SharedPreferences saved = app.getSharedPreferences("CASHED_NOTIFICATIONS", Context.MODE_PRIVATE);
        assertEquals(1, saved.getInt("SIZE", 0));
        // Each entry is the fire time, title and message joined by commas; these fields contain no
        // comma, so a plain split reads them.
        String[] fields = saved.getString("NOTIFICATION_0", "").split(",");
        long fireTime = Long.parseLong(fields[0]);
        assertTrue(fireTime >= before + 60000 && fireTime <= System.currentTimeMillis() + 60000);
        assertEquals("Your move", fields[1]);
        assertEquals("Play", fields[2]);
    }

    @Test
    public void powerOffSavesRemainingDelaysAndPowerOnReschedulesThem() {
        NotificationManagerHelper.scheduleNotification(60000, "Your move", "Play");
        // The commas in this title and message, and the empty message below, check that entries
        // survive the shutdown and power-on round trip intact, not just that they can be split.
        NotificationManagerHelper.scheduleNotification(60000, "Hi, there", "Play, now");
        NotificationManagerHelper.scheduleNotification(60000, "Tiles left", "");
        // Shutdown saves into NOTIFICATIONS, a file separate from the pause save, and stores the
        // delay still to run rather than a fire time.
        broadcast(Intent.ACTION_SHUTDOWN);

        SharedPreferences saved = app.getSharedPreferences("NOTIFICATIONS", Context.MODE_PRIVATE);
        assertEquals(3, saved.getInt("SIZE", 0));
        String[] fields = saved.getString("NOTIFICATION_0", "").split(",");
        long delay = Long.parseLong(fields[0]);
        // The delay started at 60000 ms; the lower bound allows up to 10000 ms for the test to
        // reach this line.
        assertTrue(delay > 50000 && delay <= 60000);
        assertEquals("Your move", fields[1]);

        // Empties the scheduler and the cache, so the jobs and cache entries checked next can only
        // come from the power-on broadcast.
        NotificationManagerHelper.cancelAllNotifications();
        // Power-on schedules one job per saved entry, in saved order, with ids restarting at 0,
        // and then clears the saved list.
        broadcast("com.htc.intent.action.QUICKBOOT_POWERON");
        assertEquals(3, jobs().size());
        assertEquals("Your move", NotificationManagerHelper.getNotificationCache().get(0).getTitle());
        assertEquals("Hi, there", NotificationManagerHelper.getNotificationCache().get(1).getTitle());
        assertEquals("Play, now", NotificationManagerHelper.getNotificationCache().get(1).getMessage());
        // An empty message comes back empty, not null.
        assertEquals("", NotificationManagerHelper.getNotificationCache().get(2).getMessage());
        assertEquals(0, saved.getInt("SIZE", 0));
    }

    @Test
    public void receiverShowsOpensAndDeletesTheParcelledNotification() {
        // A DELETE with no notification attached must go through without failing the test.
        app.sendBroadcast(NotificationReceiver.Action.DELETE.newIntent());
        // Broadcast receivers run on the main looper; idling it delivers the broadcast before the
        // assertions run.
        shadowOf(Looper.getMainLooper()).idle();

        // Built by hand rather than scheduled, so it reaches the manager only through the SHOW
        // intent.
        StackableNotification shown = new StackableNotification(40, 0).setTitle("Shown").setMessage("m")
                .setIconId(android.R.drawable.star_on);
        app.sendBroadcast(NotificationReceiver.Action.SHOW.newIntent(shown));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Shown", shadowOf(manager()).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE));

        manager().cancelAll();
        // As with the job, SHOW posts nothing while the game window has focus.
        game.windowFocusChanged(true);
        app.sendBroadcast(NotificationReceiver.Action.SHOW.newIntent(shown));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shadowOf(manager()).size());

        NotificationManagerHelper.scheduleNotification(60000, "Opened", "m");
        StackableNotification opened = NotificationManagerHelper.getNotificationCache().get(0);
        // OPEN on a scheduled notification starts the game activity, drops the notification from
        // the cache and cancels its pending job, which here has id 0.
        app.sendBroadcast(NotificationReceiver.Action.OPEN.newIntent(opened));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(UnityPlayerNativeActivity.class.getName(), started.getComponent().getClassName());
        assertNull(NotificationManagerHelper.getNotificationCache().get(0));
        assertFalse(jobs().stream().anyMatch(job -> job.getId() == 0));
    }

    /**
     * Sends the broadcast and then idles the main looper, so the receiver has already run when
     * this returns.
     */
    private void broadcast(String action) {
        app.sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<JobInfo> jobs() {
        return app.getSystemService(JobScheduler.class).getAllPendingJobs();
    }

    private NotificationManager manager() {
        return app.getSystemService(NotificationManager.class);
    }
}
