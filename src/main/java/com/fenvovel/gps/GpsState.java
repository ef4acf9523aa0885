package com.fenvovel.gps;

/**
 * Shared GPS state: the mode the GPS runs in, 0 when it is off.
 */
public final class GpsState {
    private static GpsState instance;

    public int mode;

    public static synchronized GpsState getInstance() {
        if (instance == null) {
            instance = new GpsState();
        }
        return instance;
    }
}
