package com.fenvovel.serverproxy;

import com.fenvovel.framework.serverproxy.ServerRequest;
import com.fenvovel.framework.stops.Stop;

/**
 * Returned by ServerProxyFactory.createStopListRequest.
 */
public interface StopsProxy
    extends ServerRequest
{

    public abstract Stop getReverseGeocodingResult();

    public abstract void requestReverseGeocoding(int i, int j);

    // The names the map page uses for the reverse geocoding request and its result.
    public default void requestAddress(int i, int j)
    {
        requestReverseGeocoding(i, j);
    }

    public default Stop getStop()
    {
        return getReverseGeocodingResult();
    }
}
