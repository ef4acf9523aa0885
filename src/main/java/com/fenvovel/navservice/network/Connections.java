/*
 * Factory contract for the HTTP and UDP handlers a platform supplies.
 */
package com.fenvovel.navservice.network;

import com.fenvovel.navservice.logger.Logger;

public interface Connections {
	public Http createHttp(String url, Logger logger);
	public TnNetwork createUdp(String url, Logger logger);
}
