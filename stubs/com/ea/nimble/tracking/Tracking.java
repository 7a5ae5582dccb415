// Stand-in for the game's tracking server (not rebuilt here): each event is written to the log.
package com.ea.nimble.tracking;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class Tracking implements ITracking {
    private static final Tracking sComponent = new Tracking();

    public static ITracking getComponent() {
        return sComponent;
    }

    public void logEvent(String type, Map<String, String> parameters) {
        Log.i("Tracking", type + " " + new TreeMap<String, String>(parameters));
    }
}
