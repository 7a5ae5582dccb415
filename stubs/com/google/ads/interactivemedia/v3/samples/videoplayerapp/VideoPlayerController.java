// Stand-in for Google's interactive media ads SDK (ad services are not rebuilt): the sample app's controller. load answers the
// ads-loaded listener (an empty URL: an error event); play sends LOADED for an ad that is not
// skippable, CONTENT_PAUSE_REQUESTED and STARTED and plays the URL; the player's completion sends
// COMPLETED, CONTENT_RESUME_REQUESTED and ALL_ADS_COMPLETED; stop of an ad still playing reports it
// skipped: SKIPPED, CONTENT_RESUME_REQUESTED and ALL_ADS_COMPLETED; pause and resume send PAUSED and RESUMED.
package com.google.ads.interactivemedia.v3.samples.videoplayerapp;

import android.app.Activity;
import android.media.MediaPlayer;
import android.view.ViewGroup;

import com.google.ads.interactivemedia.v3.api.AdError;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;
import com.google.ads.interactivemedia.v3.samples.samplevideoplayer.SampleVideoPlayer;

public class VideoPlayerController {
    public AdsLoader.AdsLoadedListener mOutsideEventListener;

    private final SampleVideoPlayer mVideoPlayer;
    private final AdEvent.AdEventListener mAdEventListener;
    private final AdErrorEvent.AdErrorListener mAdErrorListener;
    private String mAdUrl;
    private boolean mActive;

    /**
     * The activity and adUiContainer are ignored here, and no ad display container is made, while
     * the IMA sample controller hands the container to the SDK to draw the ad's controls.
     */
    public VideoPlayerController(Activity activity, SampleVideoPlayer videoPlayer, ViewGroup adUiContainer,
            AdEvent.AdEventListener adEventListener, AdErrorEvent.AdErrorListener adErrorListener) {
        mVideoPlayer = videoPlayer;
        mAdEventListener = adEventListener;
        mAdErrorListener = adErrorListener;
        mVideoPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer player) {
                mActive = false;
                send(AdEvent.AdEventType.COMPLETED);
                send(AdEvent.AdEventType.CONTENT_RESUME_REQUESTED);
                send(AdEvent.AdEventType.ALL_ADS_COMPLETED);
            }
        });
    }

    private void send(AdEvent.AdEventType type) {
        // Every event's ad reports that it is not skippable here, while the IMA SDK reports
        // whether the served ad is.
        mAdEventListener.onAdEvent(new AdEvent(type, () -> false));
    }

    public void load(String url) {
        if (url == null || url.isEmpty()) {
            mAdErrorListener.onAdError(new AdErrorEvent(new AdError(AdError.AdErrorCode.VAST_EMPTY_RESPONSE, "No ad at an empty URL")));
        } else {
            mAdUrl = url;
            mOutsideEventListener.onAdsManagerLoaded(new AdsManagerLoadedEvent());
        }
    }

    public boolean play() {
        if (mAdUrl == null) {
            return false;
        }
        mActive = true;
        send(AdEvent.AdEventType.LOADED);
        send(AdEvent.AdEventType.CONTENT_PAUSE_REQUESTED);
        send(AdEvent.AdEventType.STARTED);
        mVideoPlayer.setVideoPath(mAdUrl);
        mVideoPlayer.start();
        return true;
    }

    public void stop() {
        boolean wasActive = mActive;
        mActive = false;
        mVideoPlayer.stopPlayback();
        if (wasActive) {
            send(AdEvent.AdEventType.SKIPPED);
            send(AdEvent.AdEventType.CONTENT_RESUME_REQUESTED);
            send(AdEvent.AdEventType.ALL_ADS_COMPLETED);
        }
    }

    public void pause() {
        if (mActive) {
            mVideoPlayer.pause();
            send(AdEvent.AdEventType.PAUSED);
        }
    }

    public void resume() {
        if (mActive) {
            mVideoPlayer.start();
            send(AdEvent.AdEventType.RESUMED);
        }
    }

    public boolean isActive() {
        return mActive;
    }
}
