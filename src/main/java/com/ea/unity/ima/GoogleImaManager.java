/*
 * Drives a full-screen interactive media ad for a Unity game through a VideoPlayerController and
 * reports each stage to a UnityImaListener. LoadAd builds a fresh view tree and loads the ad tag,
 * and onAdsManagerLoaded reports that the ad is ready. ShowAd stores the skip timeout and starts
 * playback, and the CONTENT_PAUSE_REQUESTED and CONTENT_RESUME_REQUESTED events swap the
 * container's content view to the ad holder and back. All ads completing, an error or DismissAd
 * each end in DeinitUI, which nulls the controller and views, so LoadAd must run again before the
 * next ShowAd. View work is posted to the activity's UI thread, while the skip-button timer fires
 * on its own thread.
 */
package com.ea.unity.ima;

import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.ads.interactivemedia.v3.api.Ad;
import com.google.ads.interactivemedia.v3.api.AdError;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;
import com.google.ads.interactivemedia.v3.samples.samplevideoplayer.SampleVideoPlayer;
import com.google.ads.interactivemedia.v3.samples.videoplayerapp.VideoPlayerController;

import java.util.Timer;
import java.util.TimerTask;

public class GoogleImaManager implements UnityImaLifeCycleListener, AdEvent.AdEventListener,
        AdErrorEvent.AdErrorListener, AdsLoader.AdsLoadedListener {

    private static final String TAG = "GoogleIMA";

    /**
     * Kept so the UI-thread runnable in LoadAd can read the URL that was passed in.
     */
    private String mAdTagUrl;
    private boolean extendedLogging = false;
    private UnityImaContainer mContainer = null;
    /**
     * Receives every ad lifecycle callback; it is called without null checks, so it must be
     * non-null.
     */
    private UnityImaListener mListener = null;

    private SampleVideoPlayer mVideoPlayer;
    private LinearLayout mVideoHolder;
    // ima stuff
    private VideoPlayerController mVideoPlayerController;
    private RelativeLayout mAdUIContainer;


    /**
     * Custom skip control, shown after a delay and only for ads that are not skippable on their
     * own.
     */
    private ImageView skipButton = null;
    /**
     * Starts as true and is updated on each LOADED event; DeinitUI leaves it unchanged.
     */
    private boolean mVideoIsSkippable = true;
    /**
     * Seconds before the custom skip button appears; -1 means never, and every call to ShowAd
     * overwrites it.
     */
    private int mTimeBeforeShowingSkipButtonInSeconds = -1;
    private Timer mSkipButtonShowTimer = null;
    /**
     * Set on SKIPPED and cleared by DeinitUI; while it is set, ResumeAd and the back key no longer
     * treat the ad as blocking.
     */
    private boolean skipped = false;

    /**
     * Registers for pause, resume, orientation and back-key callbacks; the container must be
     * non-null.
     */
    public GoogleImaManager(UnityImaContainer p_container, UnityImaListener p_listener) {
        mListener = p_listener;
        mContainer = p_container;

        mContainer.AddLifeCycleListener(this);
    }

    /**
     * Builds a hidden, black, full-screen holder that contains a relative layout with the centred
     * video player and the top-left skip button, then creates a controller bound to them. LoadAd
     * calls it on the UI thread, and each call replaces the previous views and controller.
     */
    private void initUI() {
        FrameLayout.LayoutParams fullScreenLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
        mVideoHolder = new LinearLayout(mContainer.getActivity());
        mVideoHolder.setBackgroundColor(Color.BLACK);
        mVideoHolder.setLayoutParams(fullScreenLayoutParams);

        mVideoHolder.setVisibility(View.GONE);

        skipButton = new ImageView(mContainer.getActivity());
        // The drawable is looked up by name at run time; getIdentifier returns 0 when the app
        // package has no skip_button drawable.
        skipButton.setImageResource(mContainer.getActivity().getResources().getIdentifier("skip_button", "drawable", mContainer.getActivity().getPackageName()));
        skipButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DismissAd();
            }
        });
        skipButton.setBackgroundColor(Color.BLACK);
        skipButton.setVisibility(View.GONE);

        mVideoPlayer = new SampleVideoPlayer(mContainer.getActivity());
        RelativeLayout.LayoutParams videoPlayerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);



        videoPlayerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        videoPlayerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        mVideoPlayer.setLayoutParams(videoPlayerParams);

        FrameLayout.LayoutParams uiContainerParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        mAdUIContainer = new RelativeLayout(mContainer.getActivity());

        mAdUIContainer.setLayoutParams(uiContainerParams);
        mAdUIContainer.addView(mVideoPlayer, videoPlayerParams);
        mVideoHolder.addView(mAdUIContainer, uiContainerParams);

        RelativeLayout.LayoutParams skipButtonParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        skipButtonParams.addRule(RelativeLayout.ALIGN_LEFT);
        skipButtonParams.addRule(RelativeLayout.ALIGN_TOP);
        skipButton.setLayoutParams(skipButtonParams);
        mAdUIContainer.addView(skipButton, skipButtonParams);

        // Raised above the video player here and again on STARTED, so the button draws on top of
        // the video.
        skipButton.bringToFront();

        mVideoPlayerController = new VideoPlayerController(mContainer.getActivity(), mVideoPlayer, mAdUIContainer, this,
                this);
        mVideoPlayerController.mOutsideEventListener = this;
    }

    /**
     * Shows the holder and starts the skip timer; exceptions, including one from scheduling the
     * timer, are swallowed so showing the ad is not interrupted.
     */
    private void addVideoViewIfPossible() {
        // add video view
        try {
            if (mVideoHolder != null) {
                mVideoHolder.setVisibility(View.VISIBLE);
            }
            CreateSkipButtonTimer();
        } catch (Exception e) {
        }
    }

    private void removeVideoViewIfPossible() {
        // remove video view
        try {
            if (mVideoHolder != null) {
                mVideoHolder.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Acts only while the controller reports an active ad that has not been skipped; the container
     * call is posted to the UI thread.
     */
    public void ResumeAd() {
        if(mVideoPlayerController != null)
        {
            if(mVideoPlayerController.isActive() && !skipped)
            {
                mContainer.getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        mContainer.OverrideContentView(null);
                    }
                });
            }
        }
    }

    /**
     * Must run before ShowAd, because ShowAd reports an error while no controller exists.
     */
    public void LoadAd(String p_url) {
        mAdTagUrl = p_url;

        mContainer.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                initUI();
                mVideoPlayerController.load(mAdTagUrl);
                printExtendedLog("Load Ad called with unitId: " + mAdTagUrl);
            }
        });
    }

    public void ShowAd(int p_skipButtonTimeout) {
        mTimeBeforeShowingSkipButtonInSeconds = p_skipButtonTimeout;
        printExtendedLog("Show ad called from Unity with skip timeout: " + p_skipButtonTimeout);
        mContainer.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                // A null controller and a false result from play both lead to the same error
                // callback.
                if(mVideoPlayerController == null || !mVideoPlayerController.play()) {
                    printExtendedLog("ShowAd called, but mVideoPlayerController is null.");
                    mListener.OnImaError("Video player is not initialized.");
                }
            }
        });
    }

    /**
     * Tears down on the UI thread in this order: hide the holder, stop playback, release the views
     * and controller, then hide the skip button. Failures in stopping or teardown are logged, not
     * thrown.
     */
    public void DismissAd() {
        mContainer.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                removeVideoViewIfPossible();
                try {
                    if (mVideoPlayerController != null) {
                        mVideoPlayerController.stop();
                    }
                    DeinitUI();
                } catch (Exception e) {
                    Log.e(TAG, "HideIMAAd exception: " + e.getMessage());
                }

                // hide skip button
                HideSkipButton();
            }
        });
    }

    @Override
    public void onAdsManagerLoaded(AdsManagerLoadedEvent event) {
        printExtendedLog("Ad loaded.");
        mListener.OnImaAdLoaded();
    }

    @Override
    public void onAdEvent(AdEvent event) {
        switch (event.getType()) {
            case LOADED:
                Ad currentAd = event.getAd();
                // A LOADED event with no ad counts as not skippable, which enables the custom
                // skip-button timer.
                mVideoIsSkippable = currentAd != null && currentAd.isSkippable();
                break;
            case CONTENT_PAUSE_REQUESTED:
                // The listener hears of the pause before the view swap, which is posted to the UI
                // thread and runs later.
                mListener.OnImaContentPauseRequested();
                mContainer.getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        mContainer.OverrideContentView(mVideoHolder);
                        addVideoViewIfPossible();
                    }
                });
                break;
            case CONTENT_RESUME_REQUESTED:
                // Here the order is reversed: the holder is hidden and the content view restored
                // before the listener hears of the resume.
                mContainer.getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        removeVideoViewIfPossible();
                        mContainer.RevertContentView();
                        mListener.OnImaContentResumeRequested();
                    }
                });
                break;
            case STARTED:
                if (skipButton != null) {
                    skipButton.bringToFront();
                }
                mListener.OnImaStarted();
                break;
            case SKIPPED:
                skipped = true;
                mListener.OnImaSkipped();
                break;
            case COMPLETED:
                mListener.OnImaCompleted();
                break;
            case ALL_ADS_COMPLETED:
                mListener.OnImaAllAdsCompleted();
                // After the last ad the UI is torn down, so later ShowAd calls fail until LoadAd
                // runs again.
                DeinitUI();
                break;
            case FIRST_QUARTILE:
                mListener.OnImaFirstQuartile();
                break;
            case MIDPOINT:
                mListener.OnImaMidPoint();
                break;
            case THIRD_QUARTILE:
                mListener.OnImaThirdQuartile();
                break;
            case PAUSED:
                mListener.OnImaPaused();
                break;
            case RESUMED:
                mListener.OnImaResumed();
                break;
            case CLICKED:
                mListener.OnImaClicked();
                break;
            default:
                break;

        }

    }

    /**
     * Cancels the skip timer first so no pending show is left to run, then clears both containers
     * and nulls every view and the controller. Calling it again only repeats the null checks.
     */
    private void DeinitUI() {
        printExtendedLog("Instance destroyed.");
        DestroySkipButtonTimer();
        if (mAdUIContainer != null) {
            mAdUIContainer.removeAllViews();
        }
        if (mVideoHolder != null) {
            mVideoHolder.removeAllViews();
        }
        mVideoPlayer = null;
        mVideoPlayerController = null;
        skipped = false;
        mAdUIContainer = null;
        mVideoHolder = null;
        skipButton = null;
    }

    @Override
    public void onAdError(AdErrorEvent event) {
        printExtendedLog("Error: " + event.getError().toString());
        // An empty VAST response means no ad was available. It gets an extra no-fill log line but
        // is still reported to the listener as an error like any other.
        if (event.getError().getErrorCode() == AdError.AdErrorCode.VAST_EMPTY_RESPONSE) {
            Log.v("Scrabble", "Scrabble Ads: ima - NoFill");
        }
        // Teardown happens before the listener is called, so a handler that reloads starts from a
        // cleared state.
        DeinitUI();
        mListener.OnImaError(event.getError().toString());
    }

    @Override
    public void OnPause() {
        // Runs whenever a controller exists, including after LoadAd and before ShowAd; exceptions
        // are logged so the lifecycle callback never throws.
        try {
            if (mVideoPlayerController != null) {
                printExtendedLog("We are playing. So pause playback.");
                mVideoPlayerController.pause();
            }
        } catch (Exception e) {
            Log.e(TAG, "onPause exception: " + e.getMessage());
        }
    }

    @Override
    public void OnResume() {
        try {
            if (mVideoPlayerController != null) {
                // video was played
                printExtendedLog("We were playing. So resume playback.");
                mVideoPlayerController.resume();
            }
        } catch (Exception e) {
            Log.e(TAG, "onResume exception: " + e.getMessage());
        }
    }

    @Override
    public void OnOrientationChanged() {
        // Re-measures the full-screen holder for the new screen size.
        if (mVideoHolder != null) {
            mVideoHolder.requestLayout();
        }
    }

    private void ShowSkipButton() {
        // Posted to the UI thread because the Timer thread calls this method.
        if (!mVideoIsSkippable) {
            mContainer.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        if (skipButton != null) {
                            skipButton.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "ShowSkipButton exception: " + e.getMessage());
                    }
                }
            });
        }
    }

    private void HideSkipButton() {
        if (skipButton != null) {
            skipButton.setVisibility(View.GONE);
        }
    }

    private void CreateSkipButtonTimer() {
        // Cancelling first keeps at most one pending timer across repeated ad starts.
        DestroySkipButtonTimer();
        if (!mVideoIsSkippable) {
            // A value of -1 disables the button; the timeout is in seconds, as passed to ShowAd.
            if (mTimeBeforeShowingSkipButtonInSeconds != -1) {
                mSkipButtonShowTimer = new Timer();
                TimerTask task = new TimerTask() {
                    public void run() {
                        printExtendedLog("Skip button shown by timer.");
                        ShowSkipButton();
                    }
                };
                // Delay is in ms, e.g. 5 s gives 5000 ms and 0 shows the button at once; a
                // negative value other than -1 makes schedule throw, which addVideoViewIfPossible
                // catches.
                mSkipButtonShowTimer.schedule(task, mTimeBeforeShowingSkipButtonInSeconds * 1000);
            }
        }
    }

    private void DestroySkipButtonTimer() {
        // Timer.cancel discards any task that has not yet run, and the field is nulled so a new
        // timer can be created later.
        if (mSkipButtonShowTimer != null) {
            mSkipButtonShowTimer.cancel();
            mSkipButtonShowTimer = null;
        }
    }


    /**
     * Sends the user to the home screen in a new task, which puts the game in the background
     * instead of leaving the ad; failures are ignored.
     */
    public void pauseApp() {
        try {
            Intent i = new Intent(Intent.ACTION_MAIN);
            i.addCategory(Intent.CATEGORY_HOME);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContainer.getActivity().startActivity(i);
        } catch (Exception e) {

        }
    }

    @Override
    public boolean OnBackKeyPressed() {
        // Back dismisses the ad once the skip button is visible. During an active, unskipped ad it
        // backgrounds the app and consumes the key; otherwise it returns false so the caller
        // handles back normally.
        if (skipButton != null && skipButton.getVisibility() == View.VISIBLE) {
            printExtendedLog("Skip button is visible. So skip ad by back button.");
            DismissAd();
            return true;
        } else if (mVideoPlayerController != null) {
            if (mVideoPlayerController.isActive() && !skipped) {
                printExtendedLog("Ignore back button.");
                pauseApp();
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Off by default; turns the debug lines written by printExtendedLog on or off.
     */
    public void SwitchExtendedLogging(boolean p_extendedLogging) {
        extendedLogging = p_extendedLogging;
    }

    public void printExtendedLog(String p_msg) {
        if (extendedLogging) {
            Log.d("ScrabbleIMA", p_msg);
        }
    }
}
