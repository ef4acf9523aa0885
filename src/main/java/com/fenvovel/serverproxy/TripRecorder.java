/*
 * Server request contract returned by createAddressRequest as a StopProxy, covering stop sync
 * calls, city caching and two long getters. createRequest is an alias for buildSyncRequest.
 */
package com.fenvovel.serverproxy;

import com.fenvovel.framework.serverproxy.ServerRequest;

import java.util.Vector;

public interface TripRecorder
    extends ServerRequest
{
    public abstract com.fenvovel.serverproxy.impl.ServerRequest buildSyncRequest(long syncVersionA, Vector stops, Vector addresses);
    public abstract long getTimestamp();
    public abstract long getSyncVersionB();
    public abstract void fetchAllStops();
    public abstract void cacheCities(int i, int j);
    public abstract int syncNewStops(long syncVersionA, Vector stops, Vector addresses, Vector pois);

    /**
     * Forwards its three arguments unchanged. The result is the impl package's ServerRequest, not
     * the framework ServerRequest that this interface extends.
     */
    public default com.fenvovel.serverproxy.impl.ServerRequest createRequest(long syncVersionA, Vector stops, Vector addresses)
    {
        return buildSyncRequest(syncVersionA, stops, addresses);
    }
}
