/*
 * Gives route code access to the GPS provider and location service, the communication manager, a
 * trace logger, the handset's phone state and online status, and creates route request proxies for
 * a connection that report to a ServerListener.
 */
package com.fenvovel.framework.route;

import com.fenvovel.framework.comm.CommManager;
import com.fenvovel.framework.comm.ConnectionInfo;
import com.fenvovel.framework.gps.GpsProvider;
import com.fenvovel.framework.gps.GpsService;
import com.fenvovel.framework.handset.PhoneStateHandler;
import com.fenvovel.framework.serverproxy.RouteRequestProxy;
import com.fenvovel.framework.serverproxy.ServerListener;
import com.fenvovel.framework.trace.TraceLogger;

public interface RouteContext {

	GpsProvider getGpsProvider();

	GpsService getLocation();

	CommManager getComm();

	TraceLogger getTrace();

	boolean isOnline();

	RouteRequestProxy createRequest(ConnectionInfo connection, ServerListener listener);

	PhoneStateHandler getHandset();
}
