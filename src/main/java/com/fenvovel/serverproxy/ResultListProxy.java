/*
 * Server request returned by createFavoriteRequest, with one call: sendLog(Vector).
 */
package com.fenvovel.serverproxy;

import com.fenvovel.framework.serverproxy.ServerRequest;

import java.util.Vector;

public interface ResultListProxy
    extends ServerRequest
{

    public abstract void sendLog(Vector vector);
}
