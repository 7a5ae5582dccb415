/*
 * Drives GoogleImaManager against a launched game activity and checks three things: what its
 * listener hears, which view fills the content frame, and how often the Unity engine is paused. A
 * dynamic proxy stands in for UnityImaListener and records each callback in heard, by name and
 * with its first argument when it has one. LoadAd has to come before ShowAd. Showing an ad swaps
 * an ad holder in for unityPlayer as the content view, and completing or skipping the ad puts
 * unityPlayer back. Some tests feed ad events straight to onAdEvent to reach states that ShowAd
 * alone does not produce.
 */
package com.ea.unity.ima;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.ea.scrabble.GameHost;
import com.ea.scrabble.UnityPlayerNativeActivity;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent.AdEventType;
import com.google.ads.interactivemedia.v3.samples.samplevideoplayer.SampleVideoPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GoogleImaManagerTest {
    private static final String AD = "https://ads.game.test/vast.mp4";

    /**
     * JUnit makes a new test instance for each test, so heard starts empty every time; tests clear
     * it partway through to judge one stretch of callbacks on its own.
     */
    private final List<String> heard = new ArrayList<>();
    /**
     * Java passes null args to the handler for a method with no parameters, which is why such a
     * callback is logged by its name alone; only the first argument is ever kept.
     */
    private final UnityImaListener listener = (UnityImaListener) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[] {UnityImaListener.class}, (proxy, method, args) -> {
                heard.add(args == null ? method.getName() : method.getName() + " " + args[0]);
                return null;
            });
    private ActivityController<UnityPlayerNativeActivity> game;
    private UnityPlayerNativeActivity activity;
    private GoogleImaManager ads;

    @Before
    public void launch() {
        game = GameHost.launch();
        activity = game.get();
        ads = new GoogleImaManager(activity, listener);
    }

    @Test
    public void adPlaysOverTheGameAndHandsItBackWhenComplete() {
        ads.LoadAd(AD);
        // enginePauses counts log lines over the whole test, so it is only compared before and
        // after a call.
        long pauses = enginePauses();
        ads.ShowAd(-1);
        assertEquals(pauses + 1, enginePauses());
        assertEquals(Arrays.asList("OnImaAdLoaded", "OnImaContentPauseRequested", "OnImaStarted"), heard);
        // The ad holder replaces unityPlayer as the content view. Inside it, child 0 of the ad UI
        // is the video player and child 1 is the manager's own skip button; waitForSkipTimer
        // relies on the same layout.
        ViewGroup holder = (ViewGroup) content();
        assertEquals(View.VISIBLE, holder.getVisibility());
        ViewGroup adUi = (ViewGroup) holder.getChildAt(0);
        SampleVideoPlayer player = (SampleVideoPlayer) adUi.getChildAt(0);
        assertEquals(View.GONE, adUi.getChildAt(1).getVisibility());

        heard.clear();
        // Ending playback through the player's completion listener reports completed, resume
        // requested and all ads completed, in that order, and empties the holder.
        shadowOf(player).getOnCompletionListener().onCompletion(null);
        assertEquals(Arrays.asList("OnImaCompleted", "OnImaContentResumeRequested", "OnImaAllAdsCompleted"), heard);
        assertSame(UnityPlayerNativeActivity.unityPlayer, content());
        assertEquals(0, holder.getChildCount());
    }

    @Test
    public void emptyUrlAndShowingBeforeLoadingReportErrors() {
        // ShowAd before any load, and ShowAd after a failed load, both report an uninitialized
        // player; the empty URL itself is reported as a VAST_EMPTY_RESPONSE ad error.
        ads.ShowAd(5);
        ads.LoadAd("");
        ads.ShowAd(5);
        assertEquals(Arrays.asList("OnImaError Video player is not initialized.",
                "OnImaError AdError VAST_EMPTY_RESPONSE: No ad at an empty URL",
                "OnImaError Video player is not initialized."), heard);
    }

    @Test
    public void ownSkipButtonShowsAfterTheTimeoutOnlyForAdsThatCantSkip() throws Exception {
        ads.LoadAd(AD);
        ads.ShowAd(0);
        View skip = waitForSkipTimer();
        assertEquals(View.VISIBLE, skip.getVisibility());
        heard.clear();
        // Clicking the skip button skips the ad and hands the content view back to the game.
        skip.performClick();
        assertGameHandedBackAfterSkip();

        ads.LoadAd(AD);
        ads.ShowAd(0);
        assertEquals(View.VISIBLE, waitForSkipTimer().getVisibility());
        heard.clear();
        // While the skip button shows, back acts like a click on it and is consumed, so onKeyDown
        // returns true.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertGameHandedBackAfterSkip();

        // In this case the ad is loaded and started by feeding events directly, with no ShowAd;
        // for the LOADED ad built from () -> true, the skip button is still hidden after the same
        // wait.
        ads.LoadAd(AD);
        ads.onAdEvent(new AdEvent(AdEventType.LOADED, () -> true));
        ads.onAdEvent(new AdEvent(AdEventType.CONTENT_PAUSE_REQUESTED, null));
        assertEquals(View.GONE, waitForSkipTimer().getVisibility());
    }

    private void assertGameHandedBackAfterSkip() {
        assertSame(UnityPlayerNativeActivity.unityPlayer, content());
        assertTrue(heard.containsAll(Arrays.asList("OnImaSkipped", "OnImaContentResumeRequested")));
    }

    private View waitForSkipTimer() throws InterruptedException {
        // The timer runs in real time, so the test sleeps 300 ms and then idles the main looper so
        // that queued UI work runs; a timer slower than this margin would fail the test.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        // Child 1 of the ad UI, the skip button. This only works while the ad holder is still the
        // content view.
        return ((ViewGroup) ((ViewGroup) content()).getChildAt(0)).getChildAt(1);
    }

    @Test
    public void backKeyWhileTheAdPlaysSendsTheAppHome() {
        // With no ad showing, the manager does not take the back key.
        assertFalse(ads.OnBackKeyPressed());
        ads.LoadAd(AD);
        ads.ShowAd(-1);
        // While an ad plays and its skip button is not showing, back is consumed and starts the
        // home screen instead of skipping the ad.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void adEventsAndTheActivityLifecycleReachTheListener() {
        ads.LoadAd(AD);
        ads.ShowAd(-1);
        heard.clear();
        for (AdEventType type : Arrays.asList(AdEventType.FIRST_QUARTILE, AdEventType.MIDPOINT, AdEventType.THIRD_QUARTILE,
                AdEventType.CLICKED)) {
            ads.onAdEvent(new AdEvent(type, null));
        }
        // The activity's pause and resume reach the listener after the ad events, in call order.
        game.pause().resume();
        assertEquals(Arrays.asList("OnImaFirstQuartile", "OnImaMidPoint", "OnImaThirdQuartile", "OnImaClicked", "OnImaPaused",
                "OnImaResumed"), heard);

        // Idles first so that any pending layout finishes; after that, only the rotation can
        // request a new one.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(content().isLayoutRequested());
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        game.configurationChange(landscape);
        assertTrue(content().isLayoutRequested());

        // After the content view is reverted, ResumeAd shows the ad again and pauses the engine
        // once more.
        activity.RevertContentView();
        long pauses = enginePauses();
        ads.ResumeAd();
        assertEquals(pauses + 1, enginePauses());
        heard.clear();
        ads.onAdEvent(new AdEvent(AdEventType.SKIPPED, null));
        assertEquals(Arrays.asList("OnImaSkipped"), heard);
        // After the SKIPPED event, a second ResumeAd leaves the pause count unchanged.
        ads.ResumeAd();
        assertEquals(pauses + 1, enginePauses());
    }

    private static long enginePauses() {
        // ShadowLog keeps every log line of the test, so this count only grows.
        return ShadowLog.getLogsForTag("Unity").stream().filter(log -> log.msg.equals("engine paused")).count();
    }

    private View content() {
        // This first child of the content frame is either unityPlayer or the ad holder.
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }
}
