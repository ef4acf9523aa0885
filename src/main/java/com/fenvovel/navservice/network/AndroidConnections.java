/*
 * Creates the Android HTTP and UDP handlers for a given url.
 */
package com.fenvovel.navservice.network;

import com.fenvovel.navservice.logger.Logger;

public class AndroidConnections implements Connections{
    public AndroidConnections()
    {			
    }
	@Override
    public final Http createHttp(String url, Logger logger)
    {	
        return new AndroidHttp(url, logger);
    }
	@Override
    public final TnNetwork createUdp(String url, Logger logger)
    {	
		// Adds the protocol prefix that parseUrl needs, so "host:10837" becomes "udp:host:10837"
		// with port 10837.
		if (!url.startsWith("udp:")) {
			url = "udp:" + url;
		}
		return new AndroidUdp(url, logger);
    }
}
