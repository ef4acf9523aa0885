/*
 * Server request returned by createSyncRequest, with one call: send(long).
 */
package com.fenvovel.serverproxy;

import com.fenvovel.framework.serverproxy.ServerRequest;

public interface StartupProxy
    extends ServerRequest
{

    public abstract void send(long l);
}
