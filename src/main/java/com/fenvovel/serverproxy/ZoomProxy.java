/*
 * Server request returned by createSession, with one call: reportTrafficIncident(int).
 */
package com.fenvovel.serverproxy;

import com.fenvovel.framework.serverproxy.ServerRequest;

public interface ZoomProxy
    extends ServerRequest
{

    public abstract void reportTrafficIncident(int i);
}
