package com.fenvovel.serverproxy;

import com.fenvovel.framework.serverproxy.ServerRequest;

/**
 * Returned by ServerProxyFactory.createSyncRequest.
 */
public interface TimestampProxy
    extends ServerRequest
{

    public abstract void setTimestamp(long l);
}
