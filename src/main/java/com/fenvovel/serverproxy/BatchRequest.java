package com.fenvovel.serverproxy;

import com.fenvovel.serverproxy.impl.ServerRequest;

import java.util.Vector;

/**
 * Puts several requests into one POST per service. Returned by ServerProxyFactory.createBatchRequest.
 */
public interface BatchRequest
{

    public abstract Vector getRequests();

    public abstract void addRequest(ServerRequest request);

    public abstract void sendBatch();
}
