/*
 * Robolectric tests of the push path, from registration through message delivery to what is posted
 * or tracked. Each test launches the game, delivers a push broadcast, lets the receiver start
 * NimblePushTNGIntentService, and runs that service's handler directly. Results are read from
 * three places: the callbacks the listener records, the "Tracking" log tag, and the
 * NotificationManager shadow. The old format picks its text by language key and stacks it into one
 * notification. The new format is forwarded to a game in the foreground and posted as a
 * notification when the game is in the background.
 */
package com.ea.nimble.pushtng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.ea.eadp.pushnotification.listeners.IPushListener;
import com.ea.nimble.Persistence;
import com.ea.nimble.PersistenceService;
import com.ea.nimble.SynergyEnvironment;
import com.ea.scrabble.GameHost;
import com.ea.scrabble.UnityPlayerNativeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Each callback is recorded as one short string, so a whole sequence can be checked with a
     * single list comparison.
     */
    private final List<String> heard = new ArrayList<>();
    private final IPushListener listener = new IPushListener() {
        public void onTrackingSuccess(int code, String body) {
            heard.add("tracking " + code);
        }

        public void onRegistrationSuccess(int code, String registrationId) {
            heard.add("registered " + code + " " + registrationId);
        }

        public void onGetInAppSuccess(int code, String json) {
            heard.add("in-app " + code);
        }

        public void onConnectionError(int code, String error) {
            heard.add("error " + code + " " + error);
        }
    };
    private ActivityController<UnityPlayerNativeActivity> game;

    @Before
    public void launch() {
        // The default locale is fr-CA, so old-format keys ending in fr-CA or fr match, de does
        // not, and all is the fallback.
        Locale.setDefault(Locale.CANADA_FRENCH);
        game = GameHost.launch();
        // Launching the game may start services of its own; clearing them lets deliver take the
        // next started service as the one the push caused.
        shadowOf(app).clearStartedServices();
    }

    @Test
    public void registrationAtStartIsReportedAndTracked() {
        PushNotification.getComponent().startWithDefaults("player", new GregorianCalendar(1990, Calendar.JULY, 15).getTime(), listener);

        // The registration id is read back from the preferences the registration wrote, so the
        // assertion does not depend on its value.
        String registrationId = app.getSharedPreferences("GoogleCloudMessaging", Context.MODE_PRIVATE).getString("100000000001", null);
        assertEquals(Arrays.asList("registered 200 " + registrationId), heard);
        // The date of birth is tracked to the month only: 15 July 1990 becomes 1990-07.
        assertEquals(Arrays.asList("NIMBLESTANDARD::PN_DEVICE_REGISTERED {NIMBLESTANDARD::KEY_PN_DATE_OF_BIRTH=1990-07, "
                + "NIMBLESTANDARD::KEY_PN_DEVICE_ID=" + SynergyEnvironment.getComponent().getEADeviceId()
                + ", NIMBLESTANDARD::KEY_PN_DISABLED_FLAG=false}"), tracked());
        // The PushTNGTracking preferences hold records still waiting to be sent, so an empty map
        // means the registration event went out at once.
        assertTrue(app.getSharedPreferences("PushTNGTracking", Context.MODE_PRIVATE).getAll().isEmpty());
    }

    @Test
    public void componentReportsErrorBeforeSetupAndSendsPendingRecordsOnRestore() {
        // A component made with new has not been through the registry's setup, so
        // startWithDefaults reports error code 0 instead of registering.
        PushNotificationImpl component = new PushNotificationImpl();
        component.startWithDefaults("player", new GregorianCalendar(1990, Calendar.JULY, 15).getTime(), listener);
        assertEquals(Arrays.asList("error 0 Nimble Component has not yet been initialized."), heard);

        // A record stored before restore is sent by restore, with the device id added to its
        // fields.
        PushNotificationImpl.persistTrackingData(app, Collections.singletonMap("trackingType", "PENDING"), "earlier");
        component.restore();
        assertEquals(1, tracked().size());
        assertTrue(tracked().get(0).startsWith("PENDING {NIMBLESTANDARD::KEY_PN_DEVICE_ID="));

        heard.clear();
        // Once restored, the same instance registers normally.
        component.startWithDefaults("player", new GregorianCalendar(1990, Calendar.JULY, 15).getTime(), listener);
        assertTrue(heard.get(0).startsWith("registered 200 "));
    }

    @Test
    public void oldFormatPushIsStackedInTheAppLanguageNewestFirst() {
        deliver(push().putExtra("eamobile-message_fr-CA", "Bonjour%20Canada").putExtra("messageId", "m1"));
        deliver(push().putExtra("eamobile-message_fr", "Salut").putExtra("messageId", "m2"));
        // This push has no fr key, so its all text is used and its de text is ignored; it carries
        // no messageId either.
        deliver(push().putExtra("eamobile-message_all", "Hello all").putExtra("eamobile-message_de", "Hallo"));

        // All three messages go into the single notification with id 2, newest line first.
        Notification stacked = shadowOf(manager()).getNotification(2);
        List<CharSequence> lines = Arrays.asList(stacked.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES));
        assertEquals(Arrays.asList("Hello all", "Salut", "Bonjour Canada"), lines.subList(0, 3).stream()
                .map(CharSequence::toString).collect(Collectors.toList()));
        assertEquals(1, shadowOf(manager()).size());
        Persistence persistence = PersistenceService.getPersistenceForNimbleComponent("ScrabbleGCMIntentService", Persistence.Storage.CACHE);
        // Only pushes that carried a messageId are remembered, in the order they arrived.
        assertEquals(Arrays.asList("m1", "m2"), persistence.getValue("GCMMessageId"));
    }

    @Test
    public void oldFormatPushIsNotPostedWhenDisabledFocusedOrUnmatched() {
        // A push with only a de key matches nothing and posts nothing, even while push is enabled.
        deliver(push().putExtra("eamobile-message_de", "Hallo"));
        enablePush(false);
        deliver(push().putExtra("eamobile-message_fr", "Salut"));
        assertEquals(0, shadowOf(manager()).size());

        enablePush(true);
        // With push enabled again, a game window that has focus still suppresses the old-format
        // notification.
        game.windowFocusChanged(true);
        deliver(push().putExtra("eamobile-message_fr", "Salut"));
        assertEquals(0, shadowOf(manager()).size());
    }

    @Test
    public void newFormatPushInForegroundIsForwardedAndTracked() {
        deliver(push().putExtra("pushId", "p1").putExtra("pnType", "promo").putExtra("message", "Come back"));
        // The forward broadcast and the tracking run on the main looper, so it is drained before
        // checking.
        shadowOf(Looper.getMainLooper()).idle();

        Intent forwarded = shadowOf(app).getBroadcastIntents().stream()
                .filter(intent -> "com.ea.eadp.pushnotification.FORWARD".equals(intent.getAction())).findFirst().get();
        assertEquals("true", forwarded.getStringExtra("PushNotification"));
        List<String> tracked = tracked();
        // The two events are not logged in a fixed order, so they are sorted first; afterwards
        // index 0 is PN_RECEIVED.
        Collections.sort(tracked);
        assertEquals(Arrays.asList("NIMBLESTANDARD::PN_RECEIVED", "NIMBLESTANDARD::PN_SHOWN_TO_USER"),
                tracked.stream().map(line -> line.split(" ")[0]).collect(Collectors.toList()));
        assertTrue(tracked.get(0).contains("NIMBLESTANDARD::KEY_PN_MESSAGE_ID=p1, NIMBLESTANDARD::KEY_PN_MESSAGE_TYPE=promo"));
        // A game in the foreground gets the message by broadcast only, and nothing is posted.
        assertEquals(0, shadowOf(manager()).size());
    }

    @Test
    public void newFormatPushInBackgroundIsPostedToOpenTheGame() {
        // Pausing the game puts it in the background, so the new-format push is posted as a
        // notification.
        game.pause();
        deliver(push().putExtra("pushId", "p1").putExtra("pnType", "promo").putExtra("message", "Come back"));
        assertOpensGame(shadowOf(manager()).getAllNotifications().get(0), "Come back");

        // The game leaves the foreground after the message was forwarded to it.
        manager().cancelAll();
        game.resume();
        deliver(push().putExtra("pushId", "p2").putExtra("pnType", "promo").putExtra("message", "Later"));
        game.pause();
        // The push arrived while the game was resumed, but draining the looper after the pause
        // still ends in a posted notification.
        shadowOf(Looper.getMainLooper()).idle();
        assertOpensGame(shadowOf(manager()).getAllNotifications().get(0), "Later");
    }

    private void assertOpensGame(Notification notification, String message) {
        assertEquals(message, notification.extras.getString(Notification.EXTRA_TEXT));
        // The notification's tap intent must open the game activity.
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(UnityPlayerNativeActivity.class.getName(), opens.getComponent().getClassName());
    }

    /** The engine's switch: the bridge reaches the package-private static. */
    private static void enablePush(boolean enable) {
        // EnablePushNotification is package-private in another package, so it is reached by
        // reflection with its boolean parameter type.
        ReflectionHelpers.callStaticMethod(UnityPlayerNativeActivity.class, "EnablePushNotification", ClassParameter.from(boolean.class, enable));
    }

    private static Intent push() {
        return new Intent("com.google.android.c2dm.intent.RECEIVE");
    }

    /** Android hands the push to the receiver, which starts the service; the service's worker handles it. */
    private void deliver(Intent push) {
        app.sendBroadcast(push);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(NimblePushTNGIntentService.class.getName(), started.getComponent().getClassName());
        NimblePushTNGIntentService service = Robolectric.buildService(NimblePushTNGIntentService.class, started).create().get();
        // onHandleIntent is protected, so it is called by reflection on a service built from the
        // very intent that was started.
        ReflectionHelpers.callInstanceMethod(service, "onHandleIntent", ClassParameter.from(Intent.class, started));
    }

    private static List<String> tracked() {
        // Each tracked event is logged as its name, a space, then its field map, which is why
        // tests split on the first space.
        return ShadowLog.getLogsForTag("Tracking").stream().map(log -> log.msg).collect(Collectors.toList());
    }

    private NotificationManager manager() {
        return app.getSystemService(NotificationManager.class);
    }
}
