package com.fenvovel.serverproxy;

import com.fenvovel.framework.serverproxy.ServerRequest;

import java.util.Vector;

/**
 * Returned by ServerProxyFactory.createAddressRequest. sync takes a long and three Vectors and
 * returns an int.
 */
public interface TripRecorder
    extends ServerRequest
{
    public abstract com.fenvovel.serverproxy.impl.ServerRequest buildSyncRequest(long l, Vector vector, Vector vector1);
    public abstract long getTimestamp();
    public abstract long getSyncVersionB();
    public abstract void fetchAllStops();
    public abstract void cacheCities(int i, int j);
    public abstract int syncNewStops(long l, Vector vector, Vector vector1, Vector vector2);

    public default com.fenvovel.serverproxy.impl.ServerRequest createRequest(long l, Vector vector, Vector vector1)
    {
        return buildSyncRequest(l, vector, vector1);
    }
}
