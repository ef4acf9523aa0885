package com.fenvovel.serverproxy.wrapper;

/**
 * The server's configuration strings as BackgroundTask sees them (LocalizedStrings implements it).
 */
public interface RouteProxy {

    String getString( String key );

}
