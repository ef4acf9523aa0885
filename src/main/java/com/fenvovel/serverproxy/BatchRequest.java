package com.fenvovel.serverproxy;

import com.fenvovel.serverproxy.impl.ServerRequest;

import java.util.Vector;

/**
 * Puts several requests into one POST per service. Returned by ServerProxyFactory.createBatchRequest.
 */
public interface BatchRequest
{

    public abstract Vector getItems();

    public abstract void add(ServerRequest request);

    public abstract void send();
}
