package com.fenvovel.serverproxy;

import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.framework.gps.GpsData;
import com.fenvovel.framework.serverproxy.ServerRequest;

/**
 * Returned by ServerProxyFactory.createEngine. The two submit overloads differ only by the
 * DataBuffer argument.
 */
public interface ServerRequestProxy
    extends ServerRequest
{
    public abstract void sendFeedback(int i, String s, String s1, long l, DataBuffer databuffer, GpsData agpsdata[], int j);
    public abstract void sendFeedback(int i, String s, String s1, long l, GpsData agpsdata[], int j);
}
