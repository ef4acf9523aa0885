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
}
