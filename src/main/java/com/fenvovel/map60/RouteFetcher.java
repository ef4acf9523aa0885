/*
 * A background task that, while a route is followed, renders map cells around the current route
 * position to learn which tile ids are needed. It queues the ids not yet in dataStore and requests
 * them from the server in batches. run collects ids through collectPoints, sends them with
 * sendPending, and waits. The ServerListener callbacks decode replies into dataStore, drop
 * answered ids from pendingPoints and notify lock. pendingPoints is shared between run and the
 * callbacks, and the pooled keys in cachedItems go back to the pool when run ends.
 */
package com.fenvovel.map60;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import com.fenvovel.framework.comm.ConnectionInfo;
import com.fenvovel.framework.data.BitOps;
import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.framework.data.HandlePool;
import com.fenvovel.framework.data.ObjectStore;
import com.fenvovel.framework.gps.GpsData;
import com.fenvovel.framework.map.Holder;
import com.fenvovel.framework.map.LongIndex;
import com.fenvovel.framework.map.MapController;
import com.fenvovel.framework.map.MapFactory;
import com.fenvovel.framework.map.MapRenderer;
import com.fenvovel.framework.map.ServiceLocator;
import com.fenvovel.framework.map.TileCodec;
import com.fenvovel.framework.map.TileData;
import com.fenvovel.framework.nav.RouteProgress;
import com.fenvovel.framework.route.RouteResult;
import com.fenvovel.framework.serverproxy.RouteListRequest;
import com.fenvovel.framework.serverproxy.ServerListener;
import com.fenvovel.framework.serverproxy.ServerRequest;
import com.fenvovel.framework.trace.TraceLogger;

public class RouteFetcher extends CancelableMapTask 
	implements com.fenvovel.framework.comm.ByteSource, ServerListener{
	/**
	 * Passed to waitFor after each batch is sent.
	 */
	private static int waitTimeout=20000;
    private int requestId=0;
    /**
     * Entries are long[] {tile id, index length}. They are shared with the server callbacks, which
     * remove entries as tiles arrive.
     */
    protected Vector pendingPoints=new Vector();
    /**
     * Every id seen during one run, used both to skip repeats and as the count checked against
     * maxPending.
     */
    private Hashtable cachedItems=new Hashtable();  
    private RouteResult routeResult;
    protected ObjectStore dataStore;
    protected TileCodec mapLoader;
    private Holder pool;
    private ConnectionInfo commChannel;
    private ServiceLocator serviceLocator;
    private MapFactory featureFactory;
    private int maxPending;
    private int searchRadius;
    private int searchLimit;
    private int searchStep;

    public RouteFetcher(MapController mapController,
            ServiceLocator serviceLocator,
            HandlePool handlePool,
            RouteResult route,
            ObjectStore store,
            TileCodec tileCodec,
            Holder keyPool,
            ConnectionInfo connection, 
            int maxItems,
            int radius,
            int limit,
            int step,
            int level,
            int band,
            long requestId,
            MapFactory factory) {
        super(mapController);
        this.dataManager = handlePool;
        this.routeResult = route;
        this.dataStore = store;
        this.mapLoader = tileCodec;
        this.pool = keyPool;
        this.commChannel = connection;
        this.serviceLocator = serviceLocator;
        this.featureFactory = factory;
        // 80 percent of maxItems in integer math, with the multiplication done first: 100 gives
        // 80, and 7 gives 28 / 5 = 5.
        this.maxPending = maxItems * 4/5;
        this.searchRadius = radius;
        this.searchLimit = limit;
        this.searchStep =step;
        // Narrowed to int, which drops the high 32 bits of the long.
        this.requestId = (int)requestId;
        this.mapView = new MapViewState(
                handlePool, 
                mapController.getZoomLevels(), 
                serviceLocator.getDataStore());
        this.mapView.setLevel(level);
        this.mapView.setBand(band);
        
    }
    
    /**
     * Queues each id of the index that is not yet in seen and not already in dataStore, all with
     * the same index length. Keys come from the pool when there is one. A key whose id is already
     * in seen goes straight back to the pool, while new keys stay in seen until run returns them.
     */
    private void collectPoints(LongIndex index, Hashtable seen, Vector pending) {
        int length = index.getLength();
        int i;
        for(i=0; i < index.getCount(); ++i) {
            long id = index.getLongAt(i);
            Object key;
            if(this.pool != null) {
                key = ((MapKey)this.pool.getValue());
                ((MapKey)key).key = id;
            }
            else {
                key = new Long(id);
            }

            if(seen.containsKey(key)) {
                if(this.pool != null) {
                    this.pool.setValue(((MapKey)key));
                    continue;
                }
            }
            else {
                seen.put(key, key);
                if(this.dataStore.containsKey(key)) {
                    continue;
                }

                pending.addElement(new long[]{id, ((long)length)});
            }
        }
    }
    
    /**
     * Sends every pending id in one request with this object as listener. Entries stay queued and
     * are only removed when matching tiles arrive in onResponse, so a later call resends whatever
     * is still missing. Nothing is sent when the queue is empty.
     */
    private void sendPending() {
        int count = this.pendingPoints.size();
        if(count != 0) {
            long[] ids = new long[count];
            long[] lengths = new long[count];
            int i;
            for(i=0; i < count; ++i) {
                long[] point = ((long[])this.pendingPoints.elementAt(i));
                ids[i] = point[0];
                lengths[i] = point[1];
            }
            
            serviceLocator.createServerRequest(
            		this.commChannel, this, 
            		this)
                    .fetchByIds(ids, lengths);
        }
    }

	@Override
	public boolean isActive() {
		return true;
	}

	@Override
	public void onStatus(ServerRequest request, byte oldStatus, byte newStatus) {

	}

	/**
	 * Stores each returned tile that has data, except kind 3, under its timestamp unless it is
	 * already stored. The first pending entry with that id is removed either way. Failures from
	 * put are swallowed so the remaining tiles are still handled, and lock is notified once at the
	 * end.
	 */
	@Override
	public void onResponse(ServerRequest request, int code) {
        Vector results = ((RouteListRequest)request).getResults();
        for(int i = 0; i < results.size(); ++i) {
            DataBuffer buffer = ((DataBuffer)results.elementAt(i));
            TileData tile = this.mapLoader.createTile(buffer);
            if(tile.getData() != null) {
                if(tile.getKind() == 3) {
                    continue;
                }

                for(int j = 0; j < this.pendingPoints.size(); ++j) {
                    long pendingId = ((long[])this.pendingPoints.elementAt(j))[0];
                    if(tile.getTimestamp() != pendingId) {
                        continue;
                    }

                    this.pendingPoints.removeElementAt(j);
                    break;
                }

                Long id = new Long(tile.getTimestamp());
                if(this.dataStore.containsKey(id)) {
                    continue;
                }

                try {
                	this.dataStore.put(id, tile.getData());
                }

                catch(Throwable ignored) {
                }
            }
        }

        synchronized(lock) {
        	this.lock.notify();
        }
        return;
	}

	@Override
	public void onProgress(ServerRequest request, int code, int status) {
        // Notifies lock for every status except 12 while online, so status 12 while online leaves
        // the waiter waiting.
        if(status != 12 || !this.serviceLocator.isOnline()) {
            synchronized(this.lock) {
            	this.lock.notify();
            }
        }
	}

	@Override
	public byte[] read(int offset, int length) {
		return null;
	}

	@Override
	public void onError(ServerRequest request, int code) {
        synchronized(this.lock) {
        	this.lock.notify();
        }
	}
	
	public RouteResult getRoute() {
		return this.routeResult;
    }

	/**
	 * Returns at once, clearing rendering, if the progress is not within range for the search
	 * values. On arrival, or once cachedItems reaches maxPending, each pass sends what is queued
	 * and ends when nothing is left pending. Otherwise each pass renders around the current
	 * position, collects ids and sends the batch.
	 */
	@Override
	public void run(int taskId) {
		this.rendering = true;
		
		this.waitFor(this.requestId);
		BitOps bitOps = this.serviceLocator.getDataStore();
		RouteProgress progress = this.serviceLocator.getNavigator()
		        .createProgress(this.serviceLocator.getGpsProvider());
		TraceLogger trace = this.serviceLocator.getTrace();
		
		progress.setRoute(this.routeResult);
		if(!progress
		        .isWithinRange(
		                this.searchRadius, 
		                this.searchLimit, 
		                this.searchStep)) {
			this.rendering = false;
		    return;
		}
		
		MapRenderer mapRenderer = this.featureFactory
		        .createRenderer(
		                this.renderer.getZoomLevels(), 
		                this.dataManager);
		
		int lineWidth = MapConfig.lineWidth;
		int depth = this.renderer.getZoomLevels().offsetFor(lineWidth);
		int[][] grid = this.renderer.getZoomLevels().getTable();
		
		// Any exception is logged and the loop carries on. The break below is reached only from
		// the first two branches, once pendingPoints is empty.
		while(!this.isStopped()) {
			try {
				int cached = this.cachedItems.size();
				// Keeps looping while ids remain pending, resending them on each pass.
				if(progress.isArrived()) {
				    trace.log("addRT,end:" + cached + "-" + (this.pendingPoints.size()), ((byte)6));
				    this.sendPending();
				    routeResult.setFinished(true);
				    this.waitFor(360000);
				    if(this.pendingPoints.size() != 0) {
				        continue;
				    }
				}
				else if(cached >= this.maxPending) {
				    trace.log("addRT,done:" + cached + "-" + (this.pendingPoints.size()), ((byte)6));
				    this.sendPending();
				    this.waitFor(360000);
				    this.waitFor(this.waitTimeout);
				    if(this.pendingPoints.size() != 0) {
				        continue;
				    }
				}
				else {
				    int offset = bitOps
				            .angleBetween(
				                    progress.getIndex(), 
				                    progress.getOffset(), 
				                    progress.getDuration(), 
				                    progress.getSpeed());
		            boolean ahead = progress.isValidIndex(progress.getLength() + 30);
		            GpsData position = progress.getPosition();
		            int heading = position.getLatitude();
		            int course = position.getLongitude();
		            this.mapView.setCell(heading, course);
		            this.mapView.setOffset(offset);
		            this.mapView.setDepth(depth);
		            this.mapView.setGrid(10, grid);
		            mapRenderer.render(this.mapView, lineWidth, true, false);
		            this.collectPoints(mapRenderer.getCurrentTile(), this.cachedItems, this.pendingPoints);
		            this.routeResult
		                    .setPoint(
		                            progress.getSegmentIndex(), 
		                            progress.getStepCount(), 
		                            progress.getAngle());
		            // Defers sending while isValidIndex holds 30 past the length and fewer than 40
		            // ids are queued, so small batches accumulate.
		            if(ahead) {
		            	if(this.pendingPoints.size() < 40) {
					        continue;
					    }
			        }
			            
		            trace.log("addRT, send:" + cached + "-" 
		                    + (this.pendingPoints.size()), ((byte)6));
		            this.sendPending();
		            this.waitFor(360000);
		            this.waitFor(this.waitTimeout);
		            this.waitFor(this.requestId);
		            continue;
				}
			}
	        catch(Throwable e) {
                trace.log("addRT,exc:" + e, ((byte)6));
                continue;
            }
			break;
		}
		
        // Returns every pooled key kept in cachedItems so the pool can reuse it.
        if(this.pool != null) {
            Enumeration keys = this.cachedItems.keys();
            while(keys.hasMoreElements()) {
                MapKey key = ((MapKey)keys.nextElement());
                this.pool.setValue((key));
            }
        }

        // Releases the renderer and clears rendering on the normal exit path; the early return
        // above also clears rendering.
        mapRenderer.release();
        this.rendering = false;
        return;	
    }
}
