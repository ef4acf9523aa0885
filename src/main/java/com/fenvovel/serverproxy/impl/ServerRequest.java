package com.fenvovel.serverproxy.impl;

import java.util.Vector;

import com.fenvovel.framework.data.DataBuffer;

/**
 * The owner must be an AbstractProxy. Both handleResponse and send cast to it, so any other
 * ServerProxy throws ClassCastException.
 */
public final class ServerRequest {
    public String name;
    public Vector params;
    public int timeout;

    public com.fenvovel.framework.serverproxy.ServerRequest owner;

    public ServerRequest(String n, com.fenvovel.framework.serverproxy.ServerRequest owner) {
        this.name = n;
        this.owner = owner;
    }

    public final int handleResponse(DataBuffer responseData, int statusCode) {
        return ((AbstractProxy) owner).parseResponse(responseData, statusCode);
    }

    public final DataBuffer send() {
        return ((AbstractProxy) owner).createRequestData(this);
    }
}
