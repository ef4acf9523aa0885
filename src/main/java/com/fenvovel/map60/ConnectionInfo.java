/*
 * Mutable public holder of a connection's id, server host and path, auth token, API key and user
 * agent.
 */
package com.fenvovel.map60;

import com.fenvovel.framework.comm.Connection;

public final class ConnectionInfo implements Connection {

    public long id;

    public String serverHost;

    public String serverPath;

    public String authToken;

    public String apiKey;

    public String userAgent;

}
