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
     * Asks the traffic summary of a route from its start (segment 0, point 0), as TrafficAlertFlow
     * does without navigation; TrafficWorker passes route id, segment and step the same way. The
     * moving map (TrafficSummaryProxy) passes its summary type (1, or 2 with a message) there.
     */
    public default int request(int routeId) {
        return fetchTraffic(routeId, 0, 0, null);
    }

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
     * The delay along the route, in seconds: the traffic level of the last response (the value
     * that TrafficWorker applies to the route as its delay).
     */
    public default long getDelayTime() {
        return getTrafficLevel();
    }

    public default int getDelaySeconds() {
        return getTrafficLevel();
    }

    /**
     * The time lost to traffic, in seconds (the route summary shows it beside the savings).
     */
    public default int getTimeLost() {
        return getTrafficLevel();
    }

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
