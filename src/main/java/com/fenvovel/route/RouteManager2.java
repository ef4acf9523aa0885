/*
 * Adds three things to the base RouteManager: a path-tree manager, a persistent route store and a
 * second request proxy, serverProxy. Responses from either proxy arrive in onResponse. It sorts
 * their data buffers by the type read at offset 0 into the in-memory RouteHolder: primary state
 * when the buffers came from proxy, secondary state when they came from serverProxy. Route results
 * go to the path-tree manager. While the handset is offline, planning requests are answered from
 * stored route data: the proxy's response tree is rebuilt from the store and the outcome is
 * reported through the notifier. Most paths do nothing unless the path-tree manager is enabled,
 * and pause saves the holder state to the store when the current route is incomplete.
 */
package com.fenvovel.route;

import com.fenvovel.framework.data.BitOps;
import com.fenvovel.framework.data.ByteMap;
import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.framework.data.DataFactory;
import com.fenvovel.framework.data.ObjectStore;
import com.fenvovel.framework.event.Event;
import com.fenvovel.framework.gps.GpsData;
import com.fenvovel.framework.handset.AdjustableLevel;
import com.fenvovel.framework.module.ModuleNotifier;
import com.fenvovel.framework.nav.NavigationController;
import com.fenvovel.framework.nav.NavigationTuner;
import com.fenvovel.framework.nav.RouteProgress;
import com.fenvovel.framework.route.RouteContext;
import com.fenvovel.framework.route.RouteEdge;
import com.fenvovel.framework.route.RouteInfo2;
import com.fenvovel.framework.route.RouteResult;
import com.fenvovel.framework.stops.Stop;
import com.fenvovel.framework.stops.StopsManager;
import com.fenvovel.framework.thread.ThreadManager;
import com.fenvovel.map60.LiteDataLoader;
import com.fenvovel.module.flow.FlagCallback;

import java.util.Vector;

public final class RouteManager2 extends RouteManager
{

	/**
	 * Receives route results and the selection; it is built with this manager and the holder, and
	 * is the loader for segments rebuilt offline.
	 */
	private com.fenvovel.framework.route.PathTreeManager routeController;
	/**
	 * Persistent route store backed by the history and destination byte maps; offline requests
	 * read from it and pause writes to it.
	 */
	private RouteCache routeDataManager;
	/**
	 * In-memory route state shared with the path-tree manager and SptRequester; the true half is
	 * fed from proxy and the false half from serverProxy.
	 */
	private RouteHolder routeCache = new RouteHolder();
    
    /**
     * Second request proxy, created from the route engine; onResponse tells its responses apart
     * from proxy's by comparing the caller reference.
     */
    private com.fenvovel.framework.serverproxy.RouteRequestProxy serverProxy;
    
    private com.fenvovel.framework.data.DataFactory dataFactory;
    private com.fenvovel.framework.stops.StopsManager stopsManager;
    
	public RouteManager2(RouteContext rc, com.fenvovel.framework.comm.ConnectionInfo ci, ObjectStore os, ThreadManager tm, AdjustableLevel level, BitOps bit, NavigationTuner nt, ByteMap destStore, ByteMap historyStore, DataFactory df, StopsManager sm)
	{
		super(rc, ci, os, tm);
		routeController = new com.fenvovel.framework.route.PathTreeManager(this, nt, bit, routeCache, df);
		routeDataManager = new RouteCache(df, sm);
		routeDataManager.setStores(historyStore, destStore);
		// Links the holder to the persistent store, so that clearing holder.cache during an update
		// also clears the stored routes.
		routeCache.cache = routeDataManager;
		// Registers this manager and holder with the shared SptRequester, so a RouteManager2 built
		// later replaces these registrations.
		SptRequester.getInstance().setRouteManager(this);
		SptRequester.getInstance().setRouteCache(routeCache);
		dataFactory = df;
		stopsManager = sm;
		// routeEngine is inherited, and this manager is passed to the new request.
		serverProxy = routeEngine.createRequest(ci, this);
	}

    /**
     * Applies a proxy response. When hasData is set, route results go to the path-tree manager and
     * the first GPS fix and the destination go to primary state. After that, each data buffer in
     * the proxy's route list is dispatched by the type stored at offset 0.
     */
    private final void handleRouteUpdate(int type, boolean hasData)
    {
        if (routeController.isEnabled() == false)
        {
            return;
        }
        
        if(hasData)
        {
        	com.fenvovel.framework.route.RouteResult[] results = proxy.getRoutes();
            if (results != null && routeController.isEnabled() == true)
            {
                routeController.setRoutes(results, getDestStop(), proxy.getSelectedIndex());
            }
            //	Pass the first gps position on to the cache.
            //
            com.fenvovel.framework.gps.GpsData[] vec = getGpsTrace();
            if(vec != null && vec.length > 0)
            {
            	// Latitude is stored as startIndex and longitude as endIndex, both taken from the
            	// first fix only.
            	routeCache.getState(true).startIndex = vec[0].getLatitude();
            	routeCache.getState(true).endIndex = vec[0].getLongitude();
            }
        	// origin is set even when there is no GPS trace.
        	routeCache.getState(true).origin = getDestStop();
        }
        
        //
        //	Get the components we care about from the buffers.
        //
        java.util.Vector buffers = proxy.getRouteList();
		if (buffers != null)
		{
			for (int i = 0; i < buffers.size(); i++)
			{
				if (buffers.elementAt(i) instanceof com.fenvovel.framework.data.DataBuffer)
				{
					com.fenvovel.framework.data.DataBuffer buffer = (com.fenvovel.framework.data.DataBuffer)buffers.elementAt(i);
					// The type is read from offset 0 and narrowed to int; buffers with any other
					// type are ignored.
					int thisType = (int)buffer.readLong(0);
					switch (thisType)
					{
						case 15:
						{
							// Type 15 replaces the primary route data and type 18 the primary
							// extra data.
							routeCache.setData(buffer, true);
							break;
						}
						case 18:
						{
							routeCache.setExtra(buffer, true);
							break;
						}
						case 267:
						{
		                    //	Set the destination from the packet when it carries one.
		                    //
		                    if(buffer.getChildCount() > 0)
		                    {
		                    	// Only the first child is used; a packet with no children leaves
		                    	// endStop unchanged.
		                    	endStop = stopsManager.createStop(buffer.getChild(0));
		                    }
							break;
						}
						case 209:
						{
							// Passed with false, which marks the response as not coming from the
							// server proxy.
							SptRequester.getInstance().onSptResponse(buffer, false);
							break;
						}
					}
				}
			}
		}        
    }
    
    /**
     * Releases the holder's routes once every segment of the caller's route reports loaded. A null
     * route or any unloaded segment returns without a change. The caller is cast to
     * RouteRequestProxy, so it must be one.
     */
    private final void checkRouteReady(com.fenvovel.framework.serverproxy.ServerRequest caller)
    {
    	boolean fromTruckRequest = caller == serverProxy;

    	// Ensure that the route has loaded everything before updating the cache
		RouteResult route = ((com.fenvovel.framework.serverproxy.RouteRequestProxy)caller).getRoute();
		if (route != null)
		{
			RouteInfo2[] segments = route.getSegments();
			for (int i=0; i<segments.length; i++)
			{
				if (!segments[i].isLoaded())
				{
					return;
				}
			}
			// The first argument is true when the caller was proxy and false when it was
			// serverProxy.
			routeCache.releaseRoutes(fromTruckRequest == false, true);
		}    	
    }

    
    /**
     * Offline path: empties both halves of the holder, then rebuilds the primary items and the
     * proxy's routes from what the store holds for the destination stop. On success the notifier
     * receives 1. Otherwise it receives 13; a route that is too short is reported twice, first
     * with the error list and then with null.
     */
    private final void rebuildRoute(GpsData[] gps, ModuleNotifier on)
    {
    	routeCache.clear(true);
    	routeCache.clear(false);
    	
    	boolean success = false;
    	Stop stop = getDestStop();
    	if(stop != null && routeDataManager.hasRoute(stop))
    	{
    		DataBuffer thisPrimary = routeDataManager.loadRouteData(stop);
    		Vector thisRouteSegments = routeDataManager.loadEdges(stop);
    		
    		Vector cachedSegments = routeDataManager.loadSegments(stop);
    		if(cachedSegments != null)
    		{
    			for(int i = 0; i < cachedSegments.size(); i++)
    			{
    				// Each cached extent becomes a lazily loaded segment: minY, maxX and maxY are
    				// copied into state, weight and dataOffset, and the path-tree manager loads
    				// its data later.
    				RouteExtent seg = (RouteExtent)cachedSegments.elementAt(i);
    				if(seg.payload != null)
    				{
    					LazyRouteSegment path = new LazyRouteSegment();
    					path.data = seg.payload;
    					path.state = seg.minY;
    					path.weight = seg.maxX;
    					path.dataOffset = seg.maxY;
    					path.shape = seg.extent;
    					path.loader = routeController;
    					
    					int[] shape = path.shape;
    					// A null or empty gps array, or a null first fix, leaves the segment as it is.
    					if(shape != null && gps != null && gps.length > 0 && gps[0] != null)
    					{
    						// Marks the segment nearby when its shape, read as latitude at indices
    						// 0 and 2 and longitude at 1 and 3, overlaps the first fix widened by
    						// 500 each way; for example, a fix at latitude 1000 needs shape[0]
    						// below 1500 and shape[2] above 500.
    						if((shape[0] < gps[0].getLatitude() + 500) && (shape[1] < gps[0].getLongitude() + 500)
    								&& (shape[2] > gps[0].getLatitude() - 500) && (shape[3] > gps[0].getLongitude() - 500))
    						{
    							path.setNearby(true);
    						}
    					}
    					
    					routeCache.getItems(true).add(path);
    				}
    			}
    		}
    		// Both the route data and the edges are required; without them success stays false and
    		// the notifier receives 13.
    		if(thisPrimary != null && thisRouteSegments != null)
    		{
    			// New buffers come from the data factory and are filled with copyFrom, so the
    			// proxy's tree is built from copies and not from the stored buffers.
    			DataBuffer primaryCopy = dataFactory.getBuffer();
    			primaryCopy.copyFrom(thisPrimary);
    			java.util.Vector buffers = new java.util.Vector();
    			// the route's data (tag 15) and then its edges under one root, as the proxy reads a response
    			DataBuffer root = dataFactory.getBuffer();
    			root.appendChild(primaryCopy);
    			
    			for(int i = 0; i < thisRouteSegments.size(); i++)
    			{
    				DataBuffer segment = (DataBuffer)thisRouteSegments.elementAt(i);
    				DataBuffer segmentCopy = dataFactory.getBuffer();
    				segmentCopy.copyFrom(segment);
    				root.appendChild(segmentCopy);
    			}
    			// The second argument is an empty vector.
    			proxy.setRouteData(root, buffers);
            	RouteResult[] results = proxy.getRoutes();
    			if (results != null)
    			{
    				for(int i=0; i<results.length; i++)
    				{
    					// Each restored route is marked valid, and a positive count is stored
    					// negated as its index; for example, count 4 gives index -4.
    					results[i].setValid(true);
    					if(results[i].getCount() > 0)
    					{
    						results[i].setIndex(-results[i].getCount());
    					}
    				}
                    routeController.setRoutes(results, getDestStop(), proxy.getSelectedIndex());
    			}
    			
    			// A route of at most one segment with a length of 650 or less is reported as error 12008.
    			if(on != null)
    			{
                    java.util.Vector errors = new java.util.Vector();
    				int finalResult = 13;
    				
    				RouteResult path = proxy.getRoute();
    				if(path != null)
    				{
    					if(path.getSegments() != null && path.getSegments().length <= 1)
    					{
    						// With no segments the size is -1, so the route is rejected; with one
    						// segment its total length decides: 650 is rejected and 651 is
    						// accepted.
    						int size = path.getSegments().length == 0? -1 : path.getSegments()[0].getTotalLength();
    						if(size <= 650)
    						{
    							errors.addElement(new Integer(12008));
    							
    							on.onBatchResult(0, finalResult, errors);
    							errors = null;
    						}
    						else
    						{
    							finalResult = 1;
    						}
    					}
    					else
    					{
    						// Two or more segments, a null segment array or no route at all are
    						// all treated as success.
    						finalResult = 1;
    					}
    				}
    				else
    				{
    					finalResult = 1;
    				}
    				if(finalResult == 1)
    				{
    					// On success the store is cleared, after its data has been loaded into
    					// proxy.
    					routeDataManager.clear();
    					on.onBatchResult(0, finalResult, errors);
    					success = true;
    				}
    			}
    		}
    	}
    	if(success == false && on != null)
    	{
			on.onBatchResult(0, 13, null);
    	}
    }
    
	/**
	 * Tests whether any polyline step of the route lies strictly inside the square of half-width
	 * radius around the target, with longitude as x and latitude as y. Bounding boxes are read
	 * with box[0] as the min corner and box[2] as the max corner. The route box, each segment box
	 * and each edge's extent prune the search first. Example: target (100,200) with radius 10
	 * gives x 91..109 and y 191..209, so a step from (95,195) to (105,205) matches but one
	 * reaching x 110 does not.
	 */
	private final static boolean isRouteNearArea(RouteResult result, int targetLongitude, int targetLatitude, int radius)
	{
		int minX = targetLongitude - radius;
		int maxX = targetLongitude + radius;
		int minY = targetLatitude - radius;
		int maxY = targetLatitude + radius;
		
		//	The easiest check - if the route has an appended bounding box, compare immediately
		//
    	int[][] box = result.getBoundingBox();
    	if(box != null && (box[0][0] > maxX || box[2][0] < minX || box[0][1] > maxY || box[2][1] < minY))
    	{
    		return false;
    	}

		com.fenvovel.framework.route.RouteInfo2[] segments = result.getSegments();
		if (segments == null)
		{
			return false;
		}
		for (int i=0; i<segments.length; i++)
		{
            RouteInfo2 segment = segments[i];
            if(segment == null)
            {
                continue;
            }
            
            //	Check for bounding box at segment level
            //
        	box = segment.getCoordinates();
        	if(box != null && (box[0][0] > maxX || box[2][0] < minX || box[0][1] > maxY || box[2][1] < minY))
        	{
        		continue;
        	}
            
			int n = segment.getLinkIdCount();
			for (int j=0; j<n; j++)
			{
				RouteEdge edge = segment.getSegment(j);
				if (edge != null && edge.getMinX() <= maxX && edge.getMaxX() >= minX && edge.getMinY() <= maxY && edge.getMaxY() >= minY)
				{
					int size = edge.getSize();
					// A step counts only when its own bounding box fits inside the square, which
					// means both of its endpoints must lie inside.
					for (int k=0; k<size-1; k++)
					{
						int x1 = edge.getX(k);
						int y1 = edge.getY(k);
						int x2 = edge.getX(k+1);
						int y2 = edge.getY(k+1);
						int minx = x2 < x1? x2 : x1;
						int maxx = x2 > x1? x2 : x1;
						int miny = y2 < y1? y2 : y1;
						int maxy = y2 > y1? y2 : y1;
						if (minx > minX && maxx < maxX && miny > minY && maxy < maxY)
						{
							return true;
						}
					}
				}
			}
		}

		return false;
	}

	/**
	 * Planning is blocked while the handset reports offline; blocked requests fall back to stored
	 * routes.
	 */
	private final boolean isPlanningBlocked()
	{
		return routeEngine.getHandset().isOffline();
	}
	
	/**
	 * True when online and either the path-tree manager is disabled or its first current route is
	 * incomplete. False when offline, or when the manager is enabled but has no current route.
	 */
	private final boolean needsRouteRefresh()
	{
		if (isPlanningBlocked())
		{
			return false;
		}
				
		if (routeController.isEnabled())
		{
	        com.fenvovel.framework.route.RouteResult[] currentRoutes = routeController.getCurrentRoutes();
			if (currentRoutes != null && currentRoutes.length > 0 && currentRoutes[0] != null)
			{
				return currentRoutes[0].isComplete() == false;
			}
			return false;
		}
		return true;
	}

	//	Override functions
	//
	public final boolean canPlanRoute()
	{
		return !isPlanningBlocked();
	}

	@Override
	public final int requestRoute(Stop gpsStop, int pathIndex, int weight, boolean firstRoute, GpsData[] gps, int direction, ModuleNotifier requester)
	{
        // The destination and index are recorded before branching, so they are set on both the
        // online and the offline path.
        startStop = null;
        endStop = gpsStop;
        destIndex = pathIndex;
		if (isPlanningBlocked() == false)
		{
		    return proxy.requestRouteBetween(gpsStop, pathIndex, weight, gps, direction, requester);
		}
		// Offline, the route is rebuilt from stored data, the result goes to requester, and the
		// method returns 0.
		rebuildRoute(gps, requester);
		return 0;
	}
	
	@Override
	public final int requestRouteWithWaypoints(Stop gpsStop, int pathIndex, int[] waypoints, int splitPos, int option, int speedLimit, int duration, NavigationController nav, ModuleNotifier requester)
	{
		GpsData[] gps = nav.getPositions();
		// nav must return a non-null position array, because its length is passed as the count.
		return proxy.requestRouteWithOptions(gpsStop, pathIndex, gps, gps.length, splitPos, option, speedLimit, duration, routeController.isEnabled(), true, requester);
	}
	
	@Override
	public final int requestRouteFromGps(Stop gpsStop, int pathIndex, GpsData[] gps, int direction, ModuleNotifier requester)
	{
		return proxy.requestRouteAlternatives(gpsStop, pathIndex, gps, direction, routeController.isEnabled(), true, requester);
	}
	
    /**
     * Returns the stored destination stops whose cached route passes through the square around the
     * target, or null when the path-tree manager is disabled. Each stop's stored data is loaded
     * into proxy in turn, so proxy ends up holding the data of the last stop that had both route
     * data and edges.
     */
    @Override
    public final Vector getRouteSegments(int direction, int targetLongitude, int targetLatitude, int radius)
    {
if (routeController.isEnabled() == false)
{
	return null;
}
    	Vector stops = getRouteList(0);
    	
    	Vector empty = new Vector();
    	
    	for(int n = 0; n < stops.size(); n++)
    	{
    		Stop stop = (Stop)stops.elementAt(n);
    		if(!routeDataManager.hasRoute(stop))
    		{
    			continue;
    		}
    		DataBuffer thisPrimary = routeDataManager.loadRouteData(stop);
    		Vector thisRouteSegments = routeDataManager.loadEdges(stop);
    		
    		if(thisPrimary != null && thisRouteSegments != null)
    		{
    			Vector buffers = new Vector();
    			DataBuffer primaryCopy = dataFactory.getBuffer();
    			primaryCopy.copyFrom(thisPrimary);
    			// the route's data (tag 15) and then its edges under one root, as the proxy reads a response
    			DataBuffer root = dataFactory.getBuffer();
    			root.appendChild(primaryCopy);
    			
    			for(int i = 0; i < thisRouteSegments.size(); i++)
    			{
    				DataBuffer segment = (DataBuffer)thisRouteSegments.elementAt(i);
    				DataBuffer segmentCopy = dataFactory.getBuffer();
    				segmentCopy.copyFrom(segment);
    				root.appendChild(segmentCopy);
    			}
    			proxy.setRouteData(root, buffers);
            	RouteResult[] results = proxy.getRoutes();
    			if (results != null)
    			{
    				boolean found = false;
    				// The loop stops at the first matching route, so each stop is added at most
    				// once.
    				for(int i=0; found == false && i<results.length; i++)
    				{
    					if(isRouteNearArea(results[i], targetLongitude, targetLatitude, radius))
    					{
    						found = true;

    						empty.addElement(stop);
    					}
    				}
    			}
    		}
    	}
        return empty;
    }
        
    @Override
    public final void cancelRoute(int index)
    {
    	// When the path-tree manager is enabled, the index goes to selectRoute; otherwise the base
    	// handling applies.
    	if (routeController.isEnabled())
    	{
    		routeController.selectRoute(index);
    	}
    	else
    	{
    		super.cancelRoute(index);
    	}
    }
    
    @Override
    public final void updateRoute(int longitude, int latitude, int course)
    {
    	if (needsRouteRefresh())
    	{
            // The position check is sent to the server proxy with the inherited listener, and only
            // while a refresh is needed.
            serverProxy.hasRoute(longitude, latitude, course, listener);
    	}
    }
    
    /**
     * Sends the count request to whichever proxy already holds a route whose count equals id,
     * preferring proxy. If neither holds one, positive ids go to proxy and zero or negative ids go
     * to serverProxy. For example, id 7 held only by serverProxy goes there, and id -3 held by
     * neither also goes to serverProxy.
     */
    @Override
    public final void requestRouteForIndex(int id, int candidateDistance, int heading, ModuleNotifier requester)
    {
		if (needsRouteRefresh())
		{
			RouteResult[] routes = proxy.getRoutes();
			
			boolean onDevice = false;
			if(routes != null)
			{
				for(int i = 0; i < routes.length; i++)
				{
					if(routes[i].getCount() == id)
					{
						onDevice = true;
						break;
					}
				}
			}
			boolean onServer = false;
			routes = serverProxy.getRoutes();
			if(routes != null)
			{
				for(int i = 0; i < routes.length; i++)
				{
					if(routes[i].getCount() == id)
					{
						onServer = true;
					}
				}
			}
			if(onDevice)
			{
	            proxy.countRoutes(id, candidateDistance, heading, null);	
			}
			else if(onServer)
			{
				serverProxy.countRoutes(id, candidateDistance, heading, null);
			}
			else if(id > 0)
			{
				proxy.countRoutes(id, candidateDistance, heading, null);
			}
			else
			{
				serverProxy.countRoutes(id, candidateDistance, heading, null);
			}
		}
    }
    
    @Override
    public final void requestRouteById(int id, ModuleNotifier requester)
    {
    	// A negative id is replaced by the first current route's count when that count is
    	// positive; for example, id -1 with count 5 requests 5, and with no routes it requests -1.
    	if (id < 0)
    	{
            RouteResult[] results = routeController.getCurrentRoutes();
            int offset = results != null && results.length > 0? results[0].getCount() : 0;
            if (offset <= 0)
            {
            	offset = id;
            }
    		proxy.requestRouteById(offset, requester);
    	}
    	else
    	{
    		proxy.requestRouteById(id, requester);
    	}
    }
    
    @Override
    public final void requestRouteOption(int type, boolean backgroundFirst, ModuleNotifier requester)
    {
		proxy.requestStop(endStop, requester);
    }

    @Override
    public final void addListener(Event event)
    {
    	if (routeController.isEnabled())
    	{
            SptRequester.getInstance().onNavEvent(event);
    	}
    }
    
	@Override
	public final void requestRerouteShort(RouteProgress routeProgress, int currentRouteIndex, int startIndex, String[] allEdges, ModuleNotifier requester)
	{
		// The count returned by the location query is passed to the finish request together with
		// gpsBuffer and endStop.
		int count = routeEngine.getLocation().countSatellites(3, gpsBuffer);
		proxy.requestRouteFinish(routeProgress, gpsBuffer, count, endStop, requester);
	}    
	
    @Override
    public final void onResponse(com.fenvovel.framework.serverproxy.ServerRequest caller, int type)
    {
    	// Types 18 and 19 return before the base handler; every other type, including types not
    	// listed here, also reaches super.onResponse.
    	switch (type)
    	{
	        case 18:
	        {
	            if (routeController.isEnabled())
	            {
	            	// Any caller other than proxy is treated as the server proxy.
	            	boolean fromServer = caller != proxy;
	            	java.util.Vector buffers;
	            	if (fromServer)
	            	{
	            		buffers = serverProxy.getRouteList();
	            	}
	            	else
	            	{
	            		buffers = proxy.getRouteList();
	            	}
	            	if (buffers != null && buffers.size() > 0)
	            	{
	            		// Only the first buffer is forwarded, and it is cast to DataBuffer.
	            		DataBuffer buffer = (DataBuffer)buffers.firstElement();
	            		SptRequester.getInstance().onSptResponse(buffer, fromServer);
	            	}
	            }
	            return;
	        }
	        case 19:
	        {
	            if (routeController.isEnabled())
	            {
	            	RouteResult[] results = serverProxy.getRoutes();
	            	Stop stop = getDestStop();
	            	// Secondary state stores the destination's longitude as startIndex and its
	            	// latitude as endIndex, the reverse of the axis order that handleRouteUpdate
	            	// uses for primary state.
	            	routeCache.getState(false).startIndex = stop.getLongitude();
	            	routeCache.getState(false).endIndex = stop.getLatitude();
	            	routeCache.getState(false).routes = results;
	            	java.util.Vector buffers = serverProxy.getRouteList();
	            	if (buffers != null)
	            	{
	            		for (int i = 0; i < buffers.size(); i++)
	            		{
	            			if (buffers.elementAt(i) instanceof DataBuffer)
	            			{
	            				DataBuffer buffer = (DataBuffer)buffers.elementAt(i);
	            				int thisType = (int)buffer.readLong(0);
	            				if (thisType == 15)
	            				{
	            					routeCache.setData(buffer, false);
	            				}
	            				else if (thisType == 18)
	            				{
	            					routeCache.setExtra(buffer, false);
	            				}
	            				else if (thisType == 266 && buffer.getChildCount() > 0)
	            				{
	            					routeCache.getState(false).origin = stopsManager.createStop(buffer.getChild(0));
	            				}
	            			}
	            		}
	            	}
	            }
	            // Runs even when the path-tree manager is disabled, so the caller must be a
	            // RouteRequestProxy.
	            checkRouteReady(caller);
	            return;
	        }
	        case 1:
	        {
	            if(routeController.isEnabled())
	            {
	                RouteResult[] results = proxy.getRoutes();
	                if (results != null)
	                {
	                    routeController.setRoutes(results, getDestStop(), proxy.getSelectedIndex());
	                }
	            }
                break;
	        }
	        case 2:
	        case 5:
	        case 12:
	        case 20:
	        case 9:
	        case 22:
	        case 23:
	        case 25:
	        case 24:
	        {
	            // For these update types the buffers are always read from proxy, whichever proxy
	            // made the call.
	            if (routeController.isEnabled())
	            {
	            	// See if the update carries a type 15 component
	            	boolean validNewInfo = false;
	    			java.util.Vector buffers = proxy.getRouteList();
	        		if (buffers != null)
	        		{
	        			for (int i = 0; i < buffers.size(); i++)
	        			{
	        				if (buffers.elementAt(i) instanceof com.fenvovel.framework.data.DataBuffer)
	        				{
	        					com.fenvovel.framework.data.DataBuffer buffer = (com.fenvovel.framework.data.DataBuffer)buffers.elementAt(i);
	    						if(((int)buffer.readLong(0)) == 15)
	    						{
	    							validNewInfo = true;
	    							break;
	    						}
	        				}
	        			}
	        		}
	        		if(validNewInfo)
	        		{
	        			// Types 5, 23 and 25 call clear(true) on the holder; the other types empty
	        			// both item lists and the store held in holder.cache.
	        			if(type == 5 || type == 25 || type == 23)
	        			{
        					routeCache.clear(true);
	        			}
	        			// Clear the primary route, the secondary data and the stored route data
	        			//
	        			else
	        			{
	        				RouteHolder holder = routeCache;
	        				long startTime = System.currentTimeMillis();
	        				if (holder.getItems(true) != null)
	        				{
	        					holder.getItems(true).clear();
	        				}
	        				if (holder.getItems(false) != null)
	        				{
	        					holder.getItems(false).clear();
	        				}
	        				if (holder.cache != null)
	        				{
	        					holder.cache.clear();
	        				}
	        				String message = "Route Cache Manager :: time used to clear previous route data :: "
	        						+ (System.currentTimeMillis() - startTime);
	        			}
	        		}	        		
	            	// Runs whenever the manager is enabled; validNewInfo tells it whether to apply
	            	// routes and primary state.
	            	handleRouteUpdate(type, validNewInfo);
		            checkRouteReady(caller);
	            }
	            break;
	        }
	        case 3:
	        {
    			boolean fromTruckRequest = caller == serverProxy;

        		if (needsRouteRefresh())
        		{
	    			java.util.Vector buffers = ((com.fenvovel.framework.serverproxy.RouteRequestProxy)caller).getRouteList();
	    			if(buffers != null)
	    			{
		        		for(int i = 0; i < buffers.size(); i++)
		        		{
							// Every element is cast to DataBuffer and stored as extra data, in
							// primary state when the caller was proxy.
							routeCache.setExtra((DataBuffer)buffers.elementAt(i), fromTruckRequest == false);
		        		}
			            checkRouteReady(caller);
	    			}
        		}
        		break;
	        }
    	}
    	
    	super.onResponse(caller, type);
    }
    
	public final void setFlowHandler(FlagCallback flagCallback)
	{
		((com.fenvovel.serverproxy.impl.AbstractProxy)proxy).setFlow(flagCallback);
		((com.fenvovel.serverproxy.impl.AbstractProxy)serverProxy).setFlow(flagCallback);
	}
	
	@Override
	final void applyGps(GpsData[] gps, int type, ModuleNotifier listener)
	{
		// The first fix clamps the zoom-level loader's index before any routing, so the
		// application's zoom levels must be a LiteDataLoader.
		if(gps != null && gps.length > 0)
		{
			((LiteDataLoader)com.fenvovel.app.BaseApplication.getInstance().getZoomLevels()).clampIndex(gps[0].getLatitude(), gps[0].getLongitude());
		}
		
		if(isPlanningBlocked() == false)
		{
			super.applyGps(gps, type, listener);
		}
		else
		{
			// Offline, the stored route is rebuilt and listener is notified in place of the base
			// handling.
			rebuildRoute(gps, listener);
		}
	}
	
    /**
     * Asks the proxy to refresh the route, at most once every 15 seconds.
     * 
     * @return boolean - false only if a refresh was due and no routes are loaded
     */
	@Override
	public final boolean checkRoute(ModuleNotifier listener, int direction)
	{
		if (needsRouteRefresh())
		{
	        long curTime = System.currentTimeMillis();
			if (lastCheckTime == -1)
			{
				// On the first call lastCheckTime is set 10000 ms in the past, so the 15000 ms gap
				// is not yet reached and true is returned; the first real refresh can happen 5
				// seconds later.
				lastCheckTime = System.currentTimeMillis() - 10000;
			}
	        long timeSpan = curTime - lastCheckTime;
	        if (timeSpan < 15000)
	        {
	            return true;
	        }
	        // The timestamp is updated before the routes are checked, so a call that finds no
	        // routes also waits 15 seconds before the next attempt.
	        lastCheckTime = curTime;
	        
	        RouteResult[] routes = proxy.getRoutes();
	        if (routes == null)
	        {
	        	return false;
	        }
	        proxy.requestRefresh();
		}
		return true;
	}
    
    /**
     * Requests the next part of the selected route.
     * 
     * @param listener - notify listeners of the response
     * @param force - true to bypass the 25 second interval
     * 
     * @return boolean - false if there is no route or no further segment
     */
	@Override
	public final boolean checkRouteOption(ModuleNotifier listener, boolean force, int direction)
	{
		return advanceRoute(listener, force, direction, -1);
	}
	
	/**
	 * Requests the part of the selected route that follows its loaded segments, at most once every
	 * 25000 ms unless forced. skipLoaded, given direction-1, returns the first segment to fetch,
	 * and findSegmentEnd returns the target; a desiredIndex beyond that target replaces it. For
	 * example, target 4 with desiredIndex 6 requests up to 6, while -1 keeps 4.
	 */
	public final boolean advanceRoute(ModuleNotifier listener, boolean force, int direction, int desiredIndex)
	{
		if (needsRouteRefresh())
		{
	        RouteResult[] routes = proxy.getRoutes();
	        if (routes == null)
	        {
	        	return false;
	        }
			int idx = proxy.getSelectedIndex();		
		    // The proxy's selected index must lie within routes.
		    RouteResult ref = routes[idx];
 			int offset = ref.getCount();

 			int segOffset = skipLoaded(ref, direction-1);
			// When no segment is left to fetch, false is returned before the interval check, so
			// this is reported even within 25 seconds.
			if (segOffset >= ref.getSegments().length)
			{
				return false;
			}
	        long curTime = System.currentTimeMillis();
	        long timeSpan = curTime - lastRefreshTime;
	        if (timeSpan < 25000 && !force)
	        {
	            return true;
	        }
	        lastRefreshTime = curTime;
	        
		    int target = findSegmentEnd(ref, segOffset);
			if (desiredIndex > 0 && desiredIndex > target)
			{
				target = desiredIndex;
			}
	        proxy.hasRoute(offset, segOffset, target, listener);
		}
		return true;
	}

    @Override
    public final void setCurrentRoute(int index)
    {
    	if (routeController.isEnabled())
    	{
    		routeController.setSelectedIndex(index);
    	}
    	else
    	{
    		super.setCurrentRoute(index);
    	}
    }
    
    @Override
    public final void onError(com.fenvovel.framework.serverproxy.ServerRequest caller, int type)
    {
    	// Type 18 errors end the SptRequester transaction and skip the base handler.
    	if(type == 18)
    	{
    		// Send a timeout to the tracker, end the transaction
    		//
            SptRequester.getInstance().onTransactionError();
    	}
    	else 
    	{
    		super.onError(caller, type);
    	}
    }
    
    /**
     * Type 0 returns the store's own vector. Type 1 returns a new vector holding the first stop,
     * and type 2 one holding the second stop when there are at least two. Any other type, or type
     * 2 with a single stop, gives an empty vector. Returns null when disabled, and a null or empty
     * store result is returned as it is.
     */
    @Override
    public final Vector getRouteList(int type)
    {
    	if (!routeController.isEnabled())
    	{
    		return null;
    	}
    	Vector destinations = routeDataManager.getRouteStops();
    	if(destinations == null || destinations.size() == 0)
    	{
    		return destinations;
    	}
    	if(type == 0)
    	{
    		return destinations;
    	}
    	Vector stops = destinations;
    	destinations = new Vector();
    	if(type == 1)
    	{
    		destinations.addElement(stops.elementAt(0));
    	}
    	else if(type == 2 && stops.size() > 1)
    	{
    		destinations.addElement(stops.elementAt(1));
    	}
    	return destinations;
    }
    
    @Override
    public final RouteResult[] getRouteArray ()
    {
		// When enabled, the candidate routes come from the path-tree manager; otherwise the
		// proxy's routes are returned.
		if (routeController.isEnabled())
        {
			return routeController.getCandidateRoutes();
        }
		else
		{
			return proxy.getRoutes();
		}
    }
    
	@Override
	public final RouteResult getActiveRoute()
	{
		RouteResult preferred = null;
		if (routeController.isEnabled())
		{
			preferred = routeController.getSelectedRoute();
		}
		// Falls back to the base route when the manager is disabled or no route is selected.
		return preferred == null? super.getActiveRoute() : preferred;
	}
	
	@Override
	public final void resetRoute()
	{
        // The base reset runs first; then the GPS trace is dropped and any server request is
        // cancelled.
        super.resetRoute();
        currentGps = null;
        serverProxy.cancel();
	}
	
	@Override
	public final com.fenvovel.framework.route.PathTreeManager getPathTreeManager()
	{
		return routeController;
	}
	
	@Override
	public final void pause()
	{
		if (routeController.isEnabled())
		{
	        RouteResult[] currentRoutes = routeController.getCurrentRoutes();
			// A missing or complete current route only resets the holder. An incomplete one is
			// first written to the store from both states, and then the holder and the path-tree
			// manager are cleared.
			if (currentRoutes == null || currentRoutes.length == 0 || currentRoutes[0].isComplete())
			{
		        routeCache.reset();
		    }
			else
			{
				routeDataManager.updateRoutes(routeCache.getState(true), routeCache.getState(false)); 
				routeCache.reset();
	            if (routeController != null)
	            {
	                routeController.clear();
	            }
			}
        }
	}
	
	@Override
	public final void resume()
	{
		if (needsRouteRefresh())
		{
            // When a refresh is needed, the server proxy is asked again with a null argument.
            serverProxy.requestRoute(null);
		}
	}
	
	@Override
	public final RouteResult[] getAlternativeRoutes()
	{
		// This accessor and the three that follow read directly from proxy, never from
		// serverProxy.
		return proxy.getRouteOptions();
	}
	
	@Override
	public final int[] getRouteLengths()
	{
		return proxy.getRouteLengths();
	}
	
	@Override
	public final int[] getRouteTimes()
	{
		return proxy.getRouteTimes();
	}
	
	@Override
	public final int[] getRouteDelays()
	{
		return proxy.getRouteDelays();
	}
}
