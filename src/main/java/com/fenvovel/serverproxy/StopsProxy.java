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
}
