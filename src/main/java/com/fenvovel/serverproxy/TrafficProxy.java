package com.fenvovel.serverproxy;

import com.fenvovel.framework.serverproxy.ServerRequest;
import com.fenvovel.framework.stops.Stop;

/**
 * Returned by ServerProxyFactory.createStopsRequest. Details and summary of a commute alert are
 * requested separately.
 */
public interface TrafficProxy
    extends ServerRequest
{

    public abstract int getSegmentCount();

    public abstract int getInterval();

    public abstract Stop getFromStop();

    public abstract int getMinLevel();

    public abstract com.fenvovel.framework.traffic.TrafficSegment[] getTrafficSegments();

    public abstract long getDuration();

    public abstract Stop getToStop();

    public abstract long getUpdateTime();

    public abstract void requestCommuteDetails(long l);

    public abstract void requestCommuteSummary(long l);

    /**
     * Requests the traffic along a route from the given segment and point on (the alert screen's
     * request); the response fills the same segments, stops and delay as a commute alert.
     */
    public abstract void requestTraffic(int routeId, int segmentIndex, int pointIndex, String[] events);

    /**
     * Requests the details of the commute alert with this id.
     */
    public default void setId(long id) {
        requestCommuteDetails(id);
    }

    /**
     * The delay along the route in seconds, as the route takes it (updateTraffic).
     */
    public default int getTrafficData() {
        return (int) getDuration();
    }

    public default int getDelay() {
        return (int) getDuration();
    }

    /**
     * The server's status for the last response.
     */
    public default int getStatus() {
        return getRequestId();
    }

    /**
     * The number of incidents along the route.
     */
    public default int getLength() {
        return getSegmentCount();
    }

    public default long getTimestamp() {
        return getUpdateTime();
    }
}
