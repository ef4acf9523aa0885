package com.fenvovel.serverproxy;

import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.framework.serverproxy.ServerRequest;

/**
 * Returned by ServerProxyFactory.createSessionRequest. Both the request and the response are
 * exposed as DataBuffers.
 */
public interface TripProxy
    extends ServerRequest
{

    public abstract void clear();

    public abstract DataBuffer getRequest();

    public abstract DataBuffer getResponse();

    public abstract int getStatus();

    public abstract boolean isActive();

    public abstract void start();
    public abstract void stop();
}
