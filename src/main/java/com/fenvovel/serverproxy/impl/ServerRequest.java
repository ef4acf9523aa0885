package com.fenvovel.serverproxy.impl;

import java.util.Vector;

import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.framework.serverproxy.ServerProxy;

/**
 * The owner must be an AbstractProxy. Both handleResponse and send cast to it, so any other
 * ServerProxy throws ClassCastException.
 */
public final class ServerRequest {
    public String name;
    public Vector params;
    public int timeout;

    public ServerProxy owner;

    public ServerRequest(String n, ServerProxy owner) {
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
