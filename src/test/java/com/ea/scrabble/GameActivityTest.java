/*
 * Robolectric tests of the game activity's host-side behaviour, each starting from
 * GameHost.launch. They cover orientation by screen size, the splash screen over the Unity player,
 * audio focus and music state taken from the bound service, push preferences, automation extras,
 * media scanning, the clipboard, device queries, legacy Facebook data, logging levels and force
 * close. Splash drawing uses native graphics mode, so real pixels can be read from bitmaps and
 * compared with the expected colours. Several helpers reach private members by reflection to drive
 * one step at a time.
 */
package com.ea.scrabble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ea.scrabblefree_na.ScrabbleLogger;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameActivityTest {
    /**
     * Expected pixel colours: the splash background and the logo asset for each size in the name.
     */
    private static final int BG = 0xFF1A237E, LOGO_480 = 0xFFE53935, LOGO_600 = 0xFFFB8C00, LOGO_864 = 0xFF43A047,
            LOGO_1244 = 0xFF8E24AA;

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void launchLocksPhoneToPortraitAndShowsSplashOverUnity() {
        UnityPlayerNativeActivity activity = GameHost.launch().get();

        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        // Launch publishes the activity and its Unity player in static fields, which other tests
        // read.
        assertSame(activity, UnityPlayerNativeActivity.mActivity);
        UnityPlayer unity = UnityPlayerNativeActivity.unityPlayer;
        assertSame(unity, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
        // The splash adds its background view and then its logo view as the first two children of
        // the Unity player.
        assertEquals("BgImgLogoView", unity.getChildAt(0).getClass().getSimpleName());
        assertEquals("LogoImageView", unity.getChildAt(1).getClass().getSimpleName());
        // The one bound connection is the audio-focus service that GameHost registered.
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
        assertEquals("initialized for com.ea.scrabble", ShadowLog.getLogsForTag("MMSDK").get(0).msg);
        // With no music playing, focus is requested as a gain.
        assertEquals(AudioManager.AUDIOFOCUS_GAIN, shadowOf(audio()).getLastAudioFocusRequest().durationHint);
    }

    @Test
    public void tabletKeepsItsOrientationAndFocusIsAskedAsLossWhileMusicPlays() {
        // A 720dp-wide screen counts as a tablet, so the orientation is not locked.
        RuntimeEnvironment.setQualifiers("w720dp-h1280dp");
        shadowOf(audio()).setIsMusicActive(true);
        UnityPlayerNativeActivity activity = GameHost.launch().get();

        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
        // When music is already playing at launch, focus is requested as a loss.
        assertEquals(AudioManager.AUDIOFOCUS_LOSS, shadowOf(audio()).getLastAudioFocusRequest().durationHint);
    }

    @Test
    public void musicAndCallStateComeFromTheBoundServiceAndTheFocusListener() {
        ActivityController<UnityPlayerNativeActivity> controller = GameHost.launch();
        UnityPlayerNativeActivity activity = controller.get();
        assertFalse(activity.isMusicActive());

        // In-call audio mode makes isMusicActive true even though no music plays.
        audio().setMode(AudioManager.MODE_IN_CALL);
        assertTrue(activity.isMusicActive());
        controller.windowFocusChanged(true);
        // isMusicActiveAtStart is read once the window has focus, and then follows the focus
        // listener: a gain clears it and a transient loss sets it.
        assertTrue(activity.isMusicActiveAtStart());

        AudioManager.OnAudioFocusChangeListener listener = shadowOf(audio()).getLastAudioFocusRequest().listener;
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertFalse(activity.isMusicActiveAtStart());
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertTrue(activity.isMusicActiveAtStart());

        // Destroying the activity unbinds the service, after which isMusicActive reports false.
        controller.pause().stop().destroy();
        assertFalse(activity.isMusicActive());
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }

    @Test
    public void splashLogoIsChosenByTheShorterSideAndClosingRemovesBoth() {
        UnityPlayerNativeActivity activity = GameHost.launch().get();

        // The logo is chosen by the shorter side: 600 gets the 480 asset, 760 the 600 asset, 1000
        // the 864 asset and 1500 the 1244 asset.
        assertEquals(LOGO_480, logoPixel(activity, 1000, 600, 0));
        assertEquals(LOGO_600, logoPixel(activity, 760, 1280, 0));
        assertEquals(LOGO_864, logoPixel(activity, 1000, 1600, 0));
        assertEquals(LOGO_1244, logoPixel(activity, 1500, 2000, 0));
        // Assets are drawn at their own size: the 600 logo is 300 pixels wide.
        assertEquals(LOGO_600, logoPixel(activity, 760, 1280, 149));
        // Half of 300 is 150, so an offset of 151 from the centre lies outside the logo and is
        // transparent.
        assertEquals(0, logoPixel(activity, 760, 1280, 151));
        // Other sizes scale the largest logo to 80% of the short side: 850 gives 680 pixels.
        assertEquals(LOGO_1244, logoPixel(activity, 850, 1400, 339));
        // Half of 680 is 340, so an offset of 341 falls outside.
        assertEquals(0, logoPixel(activity, 850, 1400, 341));

        // Child 0 is the background, and it fills the whole 90 by 40 bitmap, corners included.
        Bitmap background = draw(new SplashScreen(activity, new FrameLayout(activity)), 0, 90, 40);
        assertEquals(BG, background.getPixel(0, 0));
        assertEquals(BG, background.getPixel(89, 39));

        activity.CloseSplashScreen();
        // CloseSplashScreen posts its removal to the main looper, so both views are gone only
        // after the looper is drained.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, UnityPlayerNativeActivity.unityPlayer.getChildCount());
    }

    /**
     * Draws a new splash's logo view at the given size and samples the pixel fromCenter to the
     * right of the centre.
     */
    private static int logoPixel(UnityPlayerNativeActivity activity, int width, int height, int fromCenter) {
        return draw(new SplashScreen(activity, new FrameLayout(activity)), 1, width, height)
                .getPixel(width / 2 + fromCenter, height / 2);
    }

    private static Bitmap draw(SplashScreen splash, int child, int width, int height) {
        // mFrameLayout is private, so its children are reached by reflection; child 0 is the
        // background and child 1 the logo.
        View view = ((ViewGroup) ReflectionHelpers.getField(splash, "mFrameLayout")).getChildAt(child);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void pushFlagIsWrittenAndPostedNotificationsAreClearedOnReturn() {
        ActivityController<UnityPlayerNativeActivity> controller = GameHost.launch();
        UnityPlayerNativeActivity.EnablePushNotification(false);
        // The flag is stored under Enabled in the PushNotification preferences; the default true
        // in the read makes a false result prove a write took place.
        assertFalse(app.getSharedPreferences("PushNotification", Context.MODE_PRIVATE).getBoolean("Enabled", true));

        NotificationManager manager = app.getSystemService(NotificationManager.class);
        manager.notify(7, new Notification());
        // Returning to the foreground clears any notification already posted, whatever its id.
        controller.pause().resume();
        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void automationExtrasHaveTheirDefaults() {
        UnityPlayerNativeActivity activity = GameHost.launch().get();
        // With no extras the scenario is empty, shutdown is off and screenshots are on.
        assertEquals("", activity.getScenario());
        assertFalse(activity.getShutdownAfterScenario());
        assertTrue(activity.getShouldMakeScreenshots());

        // The values follow the current intent, so replacing it with setIntent changes what each
        // getter returns.
        activity.setIntent(new Intent().putExtra("scenario", "opening").putExtra("shutdownafterscenario", true)
                .putExtra("makescreenshots", false));
        assertEquals("opening", activity.getScenario());
        assertTrue(activity.getShutdownAfterScenario());
        assertFalse(activity.getShouldMakeScreenshots());
    }

    @Test
    public void screenshotsAreHandedToTheMediaScanner() throws Exception {
        UnityPlayerNativeActivity activity = GameHost.launch().get();
        File folder = new File(app.getCacheDir(), "shots");
        File top = new File(folder, "a.png");
        File nested = new File(folder, "sub/b.png");
        nested.getParentFile().mkdirs();
        top.createNewFile();
        nested.createNewFile();

        // Without recursion only files directly in the folder are scanned; with it, files in
        // subfolders are scanned too.
        scan(activity, folder, false);
        assertEquals(new HashSet<>(Arrays.asList(top.getAbsolutePath())), ShadowMediaScannerConnection.getSavedPaths());
        scan(activity, folder, true);
        assertEquals(new HashSet<>(Arrays.asList(top.getAbsolutePath(), nested.getAbsolutePath())),
                ShadowMediaScannerConnection.getSavedPaths());

        ShadowMediaScannerConnection.reset();
        // updateFile hands a single path to the scanner without checking that the file exists.
        ReflectionHelpers.callInstanceMethod(activity, "updateFile", ClassParameter.from(String.class, "/x/y.png"));
        assertEquals(new HashSet<>(Arrays.asList("/x/y.png")), ShadowMediaScannerConnection.getSavedPaths());
    }

    private static void scan(UnityPlayerNativeActivity activity, File folder, boolean recursive) {
        // The shadow collects paths across calls, so it is reset before each scan to compare only
        // that scan's paths.
        ShadowMediaScannerConnection.reset();
        ReflectionHelpers.callInstanceMethod(activity, "updateFolder", ClassParameter.from(String.class, folder.getPath()),
                ClassParameter.from(boolean.class, recursive));
    }

    @Test
    public void clipIsCopiedOnceTheMainLooperRuns() {
        UnityPlayerNativeActivity activity = GameHost.launch().get();
        ClipboardManager clipboard = app.getSystemService(ClipboardManager.class);

        // CopyToClipboard reports true at once but posts the copy, so the clipboard stays empty
        // until the main looper runs.
        assertTrue(activity.CopyToClipboard("word", "QUIXOTIC"));
        assertFalse(clipboard.hasPrimaryClip());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("word", clipboard.getPrimaryClip().getDescription().getLabel());
        assertEquals("QUIXOTIC", clipboard.getPrimaryClip().getItemAt(0).getText());
    }

    @Test
    public void deviceQueriesReadAndroid() {
        UnityPlayerNativeActivity activity = GameHost.launch().get();
        Settings.System.putInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
        // The autorotate setting is the system ACCELEROMETER_ROTATION value, read as 1 for on and
        // 0 for off.
        assertTrue(activity.GetAutorotateSetting());
        Settings.System.putInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
        assertFalse(activity.GetAutorotateSetting());

        assertFalse(activity.isKeyBoardShown());
        Locale.setDefault(Locale.CANADA_FRENCH);
        // The country code comes from the default locale's region.
        assertEquals("CA", activity.getCountryCode());
    }

    @Test
    public void legacyFacebookTokenIsReadAndReset() {
        UnityPlayerNativeActivity activity = GameHost.launch().get();
        // Before any legacy session is saved the token is null. After a reset it reads as an empty
        // string with expiry 0, which differs from never having had one.
        assertNull(activity.getLegacyFacebookToken());
        activity.getSharedPreferences("facebook-session", Context.MODE_PRIVATE).edit()
                .putString("access_token", "token-1").putLong("expires_in", 3600L).commit();
        assertEquals("token-1", activity.getLegacyFacebookToken());
        assertEquals(3600L, activity.getLegacyFacebookTokenExpires());

        activity.resetLegacyFacebookData();
        assertEquals("", activity.getLegacyFacebookToken());
        assertEquals(0L, activity.getLegacyFacebookTokenExpires());
    }

    @Test
    public void loggerWritesAtOrAboveItsLevelAndIgnoresLevelsOutOfRange() {
        ScrabbleLogger.setLogLevel(ScrabbleLogger.LOG_LEVEL_WARNING);
        // Levels 2 and 8 are out of range and are ignored, so WARNING stays in force and the debug
        // and info lines are dropped.
        ScrabbleLogger.setLogLevel(2);
        ScrabbleLogger.setLogLevel(8);
        ScrabbleLogger.logDebug("Words", "debug");
        ScrabbleLogger.logInfo("Words", "info");
        ScrabbleLogger.logWarning("Words", "warning");
        ScrabbleLogger.logError("Words", "error");
        ScrabbleLogger.logException("Words", "exception", new Exception());

        assertEquals(Arrays.asList("warning", "error", "exception"),
                ShadowLog.getLogsForTag("Words").stream().map(log -> log.msg).collect(java.util.stream.Collectors.toList()));
    }

    @Test
    public void forceCloseKillsTheProcess() {
        // ForceCloseApp kills the app's own process, which the Robolectric process shadow records.
        UnityPlayerNativeActivity.ForceCloseApp();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    private AudioManager audio() {
        return app.getSystemService(AudioManager.class);
    }
}
