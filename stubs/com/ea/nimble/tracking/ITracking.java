// Replacement for a part of the game maker's Nimble library, which can't be had here:
// the tracking service that game events are logged through.
package com.ea.nimble.tracking;

import java.util.Map;

public interface ITracking {
    void logEvent(String type, Map<String, String> parameters);
}
