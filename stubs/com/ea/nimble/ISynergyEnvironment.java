// Replacement for a part of the game maker's Nimble library, which can't be had here:
// the game server environment's start-up data.
package com.ea.nimble;

public interface ISynergyEnvironment {
    String getEADeviceId();

    String getProductId();

    String getSellId();

    String getServerUrlWithKey(String key);
}
