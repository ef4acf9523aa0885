/*
 * Hands out new route objects, building a fresh instance on each call; by default the controller
 * is a RouteManager that receives only the context, connection, store and thread manager. A shared
 * instance is kept in the static instance field, guarded by lock for subclasses that create it
 * lazily, and dispose clears that field so the next lookup builds a new factory.
 */
package com.fenvovel.route;

import com.fenvovel.framework.comm.ConnectionInfo;
import com.fenvovel.framework.data.BitOps;
import com.fenvovel.framework.data.ByteMap;
import com.fenvovel.framework.data.DataFactory;
import com.fenvovel.framework.data.ObjectStore;
import com.fenvovel.framework.handset.AdjustableLevel;
import com.fenvovel.framework.nav.NavigationTuner;
import com.fenvovel.framework.route.RouteContext;
import com.fenvovel.framework.route.RouteController;
import com.fenvovel.framework.route.RouteEdge;
import com.fenvovel.framework.route.RouteFactory;
import com.fenvovel.framework.route.RouteInfo2;
import com.fenvovel.framework.route.RouteResult;
import com.fenvovel.framework.stops.StopsManager;
import com.fenvovel.framework.thread.ThreadManager;

/**
 * Creates and returns instances of default components
 */
public class DefaultRouteFactory implements RouteFactory
{
	/**
	 * Volatile so that a factory published under lock is seen fully built by threads that read it
	 * without locking.
	 */
	protected static volatile RouteFactory instance;
	
    protected static Object lock = new Object();

    /**
     * Protected so that only subclasses, such as a singleton accessor, can create instances.
     */
    protected DefaultRouteFactory()
	{
	}
	
	@Override
	public final RouteResult getCurrentRoute()
	{
		// Builds a new DefaultRoute on every call instead of returning stored state.
		return new com.fenvovel.route.DefaultRoute();
	}

	@Override
	public final RouteResult parseRoute(byte[] buffer, BitOps bits)
	{
		return new com.fenvovel.route.FixedRoute(buffer, bits);
	}

	//	Defaults to a plain route manager.
	//
    @Override
    public RouteController createController(RouteContext rc, ConnectionInfo ci, ObjectStore os, ThreadManager tm, AdjustableLevel level, BitOps bit, NavigationTuner nt, ByteMap destStore, ByteMap historyStore, DataFactory df, StopsManager sm)
    {
    	// The level, bits, tuner, both stores, data factory and stops manager are not passed to
    	// this controller.
    	return new com.fenvovel.route.RouteManager(rc, ci, os, tm);
    }

	@Override
	public final RouteEdge createEdge()
	{
		return new com.fenvovel.framework.route.RouteEdge();
	}
	
	@Override
	public final RouteInfo2 createSegment()
	{
		return new com.fenvovel.framework.route.RouteInfo2();
	}
	
	@Override
	public final void dispose()
	{
		// Drops only the shared reference; objects this factory has already created are left as
		// they are.
		instance = null;
	}
}
