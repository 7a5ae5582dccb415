// Replacement for a part of the game maker's push notification library, which can't be had here:
// the source of the device id that registrations carry.
package com.ea.eadp.deviceid.api;

public interface IDeviceIdService {
    String getDeviceId();
}
