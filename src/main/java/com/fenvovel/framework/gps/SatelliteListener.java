package com.fenvovel.framework.gps;

/**
 * Listener for receiving satellite data updates.
 */
public interface SatelliteListener {

    /**
     * Called with satellite data.
     */
    void onSatelliteData(final GpsData[] sats, final int count, final byte mode);
}
