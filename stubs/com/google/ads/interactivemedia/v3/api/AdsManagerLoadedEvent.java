// Stand-in for Google's interactive media ads SDK (ad services are not rebuilt): the event that an ad was loaded.
package com.google.ads.interactivemedia.v3.api;

/**
 * No getAdsManager here, unlike the IMA SDK's event.
 */
public class AdsManagerLoadedEvent {
}
