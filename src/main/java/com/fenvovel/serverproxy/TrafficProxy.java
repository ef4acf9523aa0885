package com.fenvovel.serverproxy;

import com.fenvovel.framework.serverproxy.ServerRequest;
import com.fenvovel.framework.stops.Stop;

/**
 * Returned by ServerProxyFactory.createStopsRequest. The timestamp and the update time are
 * separate values with separate setters.
 */
public interface TrafficProxy
    extends ServerRequest
{

    public abstract int getAlertCount();

    public abstract int getEventCount();

    public abstract Stop getFromStop();

    public abstract int getMinSeverity();

    public abstract com.fenvovel.framework.traffic.TrafficSegment[] getSegments();

    public abstract long getTimestamp();

    public abstract Stop getToStop();

    public abstract long getUpdateTime();

    public abstract void setTimestamp(long l);

    public abstract void setUpdateTime(long l);
}
