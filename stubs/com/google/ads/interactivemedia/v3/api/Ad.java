// Stand-in for Google's interactive media ads SDK (ad services are not rebuilt): an ad.
package com.google.ads.interactivemedia.v3.api;

/**
 * Only isSkippable here, while the IMA SDK's Ad has many more getters.
 */
public interface Ad {
    boolean isSkippable();
}
