package com.fenvovel.navservice.network;

import com.fenvovel.navservice.logger.Logger;

public class AndroidConnections implements Connections{
    public AndroidConnections()
    {			
    }
	@Override
    public final Http createHttp(String url, Logger logger)
    {	
        Http http = new AndroidHttp(url, logger);      
        return http;
    }
	@Override
    public final TnNetwork createUdp(String url, Logger logger)
    {	
        TnNetwork http = null;
		if (!url.startsWith("udp:")) {
			url = "udp:" + url;
		}
		http = new AndroidUdp(url, logger);
		
        return http;
    }
}
