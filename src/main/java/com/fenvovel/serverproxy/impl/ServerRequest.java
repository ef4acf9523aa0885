package com.fenvovel.serverproxy.impl;

import java.util.Vector;

import com.fenvovel.framework.data.DataBuffer;

/**
 * The proxy must be an AbstractProxy. Both handleResponse and send cast to it, so any other
 * ServerProxy throws ClassCastException.
 */
public final class ServerRequest {
    public String name;
    public Vector params;
    /**
     * The request type the caller handles the answer under.
     */
    public int method;

    public com.fenvovel.framework.serverproxy.ServerRequest proxy;

    public ServerRequest(String n, com.fenvovel.framework.serverproxy.ServerRequest proxy) {
        this.name = n;
        this.proxy = proxy;
    }

    public final int handleResponse(DataBuffer responseData, int statusCode) {
        return ((AbstractProxy) proxy).parseResponse(responseData, statusCode);
    }

    public final DataBuffer send() {
        return ((AbstractProxy) proxy).createRequestData(this);
    }
}
