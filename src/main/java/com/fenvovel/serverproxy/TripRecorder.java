package com.fenvovel.serverproxy;

import com.fenvovel.framework.serverproxy.ServerRequest;
import com.fenvovel.serverproxy.impl.RequestHandle;

import java.util.Vector;

/**
 * Returned by ServerProxyFactory.createAddressRequest. sync takes a long and three Vectors and
 * returns an int.
 */
public interface TripRecorder
    extends ServerRequest
{
    public abstract RequestHandle buildRequest(long l, Vector vector, Vector vector1);
    public abstract long getTimestamp();
    public abstract long getVersion();
    public abstract void reset();
    public abstract void setRange(int i, int j);
    public abstract int sync(long l, Vector vector, Vector vector1, Vector vector2);
}
