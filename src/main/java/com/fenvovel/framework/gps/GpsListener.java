package com.fenvovel.framework.gps;

/**
 * Listener for GPS fix updates.
 */
public interface GpsListener {

    /**
     * Called when a new GPS fix is available.
     */
    void onFix(final GpsData fix);
}
