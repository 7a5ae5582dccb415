// Stand-in for Google's interactive media ads SDK (ad services are not rebuilt): an ad's event and its listener.
package com.google.ads.interactivemedia.v3.api;

public class AdEvent {
    /**
     * The IMA SDK also has types such as LOG and TAPPED.
     */
    public enum AdEventType {
        LOADED, CONTENT_PAUSE_REQUESTED, CONTENT_RESUME_REQUESTED, STARTED, SKIPPED, COMPLETED, ALL_ADS_COMPLETED,
        FIRST_QUARTILE, MIDPOINT, THIRD_QUARTILE, PAUSED, RESUMED, CLICKED
    }

    public interface AdEventListener {
        void onAdEvent(AdEvent event);
    }

    private final AdEventType mType;
    private final Ad mAd;

    public AdEvent(AdEventType type, Ad ad) {
        mType = type;
        mAd = ad;
    }

    public AdEventType getType() {
        return mType;
    }

    public Ad getAd() {
        return mAd;
    }
}
