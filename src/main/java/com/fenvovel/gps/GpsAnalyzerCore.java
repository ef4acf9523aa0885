package com.fenvovel.gps;

import com.fenvovel.framework.gps.GpsListener;

/**
 * Shared state of the GPS analysis: the listener that fixes are reported to. The shutdown
 * clears both the listener and the shared instance.
 */
public final class GpsAnalyzerCore {
    public static GpsAnalyzerCore instance;

    public GpsListener listener;

    public static synchronized GpsAnalyzerCore getInstance() {
        if (instance == null) {
            instance = new GpsAnalyzerCore();
        }
        return instance;
    }
}
