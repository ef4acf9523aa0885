package com.fenvovel.serverproxy;

import com.fenvovel.serverproxy.impl.RequestHandle;

import java.util.Vector;

/**
 * Returned by ServerProxyFactory.createRouteListRequest.
 */
public interface RouteListener
{

    public abstract Vector getRoutes();

    public abstract void onRequest(RequestHandle requesthandle);

    public abstract void reset();
}
