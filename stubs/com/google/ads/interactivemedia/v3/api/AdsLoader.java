// Stand-in for Google's interactive media ads SDK (ad services are not rebuilt): the loader's listener for loaded ads.
package com.google.ads.interactivemedia.v3.api;

/**
 * Only the listener here, while the IMA SDK's AdsLoader also requests ads.
 */
public interface AdsLoader {
    interface AdsLoadedListener {
        void onAdsManagerLoaded(AdsManagerLoadedEvent event);
    }
}
