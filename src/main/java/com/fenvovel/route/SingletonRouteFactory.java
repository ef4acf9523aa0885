/*
 * Lazily creates one shared factory whose controllers are RouteManager2 instances that receive
 * every argument, unlike those of the base factory.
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
import com.fenvovel.framework.route.RouteFactory;
import com.fenvovel.framework.stops.StopsManager;
import com.fenvovel.framework.thread.ThreadManager;

/**
 * Singleton factory that creates RouteManager2 controllers
 */
public final class SingletonRouteFactory extends DefaultRouteFactory
{
	public static RouteFactory getInstance()
	{
		// Double-checked locking: the volatile field is read once without the lock, then again
		// inside it, so two callers racing here don't both create a factory.
		RouteFactory result = instance;
		if(result == null)
		{
			synchronized (lock)
			{
				result = instance;
				if(result == null)
				{
					result = new SingletonRouteFactory();
					// Published only after construction; once dispose sets instance to null, the
					// next call builds a new factory.
					instance = result;
				}
			}
		}
		return result;		
	}
	
	//	Returns a RouteManager2
	//
    @Override
    public final RouteController createController(RouteContext rc, ConnectionInfo ci, ObjectStore os, ThreadManager tm, AdjustableLevel level, BitOps bit, NavigationTuner nt, ByteMap destStore, ByteMap historyStore, DataFactory df, StopsManager sm)
    {
    	return new RouteManager2(rc, ci, os, tm, level, bit, nt, destStore, historyStore, df, sm);
    }
}
