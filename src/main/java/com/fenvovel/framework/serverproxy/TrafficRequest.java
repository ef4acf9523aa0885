package com.fenvovel.framework.serverproxy;

import com.fenvovel.framework.traffic.TrafficSegment;

import java.util.Vector;

/**
 * Interface for classes that fetch traffic data.
 */
public interface TrafficRequest extends ServerRequest {
    /**
     * Fetches traffic information using the specified parameters.
     */
    public int fetchTraffic(int style, int countryId, int regionId,
            String selected[]);

    /**
     * Returns the traffic events.
     */
    public TrafficSegment[] getTrafficEvents();

    /**
     * Returns the count of stored traffic segments.
     */
    public int getEventCount();

    /**
     * Alternate method for requesting traffic info.
     */
    public int fetchEventCount(int style, int countryId, int regionId,
            String selected[]);

    /**
     * Returns the current traffic level.
     */
    public int getTrafficLevel();

    /**
     * Returns alerts.
     */
    public Vector getAlerts();

    /**
     * Returns the current update time.
     */
    public long getUpdateTime();

    /**
     * Returns a flag whether the traffic request is complete.
     */
    public boolean isComplete();
}
