package com.ea.nimble.pushtng;

import com.ea.eadp.deviceid.api.IDeviceIdService;
import com.ea.nimble.SynergyEnvironment;

/**
 * Supplies the device id from SynergyEnvironment to the device id library.
 */
class NimbleDeviceIdService implements IDeviceIdService {
    public String getDeviceId() {
        return SynergyEnvironment.getComponent().getEADeviceId();
    }
}
