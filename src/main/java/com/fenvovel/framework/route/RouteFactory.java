/*
 * Builds the routing pieces: a RouteController wired to the route context, connection info, thread
 * manager, stores, navigation tuner, module and data maps, session and stops. It also makes empty
 * edges and segments and parses routes from packed bytes with a BitOps store. It can report the
 * current route and be disposed.
 */
package com.fenvovel.framework.route;

import com.fenvovel.framework.comm.ConnectionInfo;
import com.fenvovel.framework.data.BitOps;
import com.fenvovel.framework.data.ByteMap;
import com.fenvovel.framework.data.DataFactory;
import com.fenvovel.framework.data.ObjectStore;
import com.fenvovel.framework.handset.AdjustableLevel;
import com.fenvovel.framework.nav.NavigationTuner;
import com.fenvovel.framework.stops.StopsManager;
import com.fenvovel.framework.thread.ThreadManager;

public interface RouteFactory {
	
	public RouteController createController( RouteContext context, ConnectionInfo cInfo,ObjectStore driver, ThreadManager threadManager,AdjustableLevel adjuster,BitOps store,NavigationTuner navState,ByteMap module,ByteMap dataMap,DataFactory session,StopsManager stops);
	
	public void dispose();
	
	public RouteEdge createEdge(); 
	
	public RouteResult getCurrentRoute();

	public RouteInfo2 createSegment();

	public RouteResult parseRoute(byte[] packedRoute, BitOps store);
}
