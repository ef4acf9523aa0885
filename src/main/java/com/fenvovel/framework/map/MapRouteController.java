/*
 * Starts and replaces background route fetch jobs as the position moves along a route. The
 * constructor keeps the map model, services, stores and tuning values, and takes the codec from
 * the map model. updateRoute compares the reported segment, point and offset with the route's
 * indexes and, when a fetch is due, builds a RouteFetcher, calls stopAll on the ThreadManager and
 * queues the new fetcher.
 */
package com.fenvovel.framework.map;

import com.fenvovel.framework.comm.ConnectionInfo;
import com.fenvovel.framework.data.HandlePool;
import com.fenvovel.framework.data.ObjectStore;
import com.fenvovel.framework.route.RouteResult;
import com.fenvovel.framework.thread.ThreadManager;
import com.fenvovel.map60.RouteFetcher;

public class MapRouteController {

    public MapController mapModel;
    public ServiceLocator navContext;
    public ThreadManager threadScheduler;
    public HandlePool dataStore;
    public ObjectStore cacheStore;
    public TileCodec renderer;
    public Holder settings;
    public ConnectionInfo commChannel;
    public MapFactory listener;

    public int mode;
    public int detailLevel;
    public int scale;
    public long timestamp;

    public RouteFetcher routeTask;

    public MapRouteController(MapController mapModel, ServiceLocator navContext,
            ThreadManager threadScheduler, HandlePool dataStore, ObjectStore cacheStore,
            Holder settings, ConnectionInfo commChannel, int mode,
            int detailLevel, int scale, long timestamp, MapFactory listener) {
        this.mapModel = mapModel;
        this.navContext = navContext;
        this.threadScheduler = threadScheduler;
        this.dataStore = dataStore;
        this.cacheStore = cacheStore;
        this.renderer = mapModel.getCodec();
        this.settings = settings;
        this.commChannel = commChannel;
        this.mode = mode;
        this.detailLevel = detailLevel;
        this.scale = scale;
        this.timestamp = timestamp;
        this.listener = listener;
    }

    /**
     * Calls stopAll and drops the fetcher; with routeTask null, the next updateRoute can start a
     * fetch only through the not-running branch, so pastStart must then hold.
     */
    public void clearRoute() {
        this.threadScheduler.stopAll();
        this.routeTask = null;
    }

    public void updateRoute(RouteResult route, int segment, int point, int offset) {
        // True when (segment, point, offset) is at or past (getEndIndex, getMinIndex,
        // getMaxIndex), compared field by field in that order. Example with indexes 2, 5, 10: (3,
        // 0, 0) and (2, 5, 10) give true, while (2, 5, 9) and (2, 4, 99) give false.
        boolean pastStart = segment > route.getEndIndex()
                || (segment == route.getEndIndex() && point > route.getMinIndex())
                || (segment == route.getEndIndex()
                && point == route.getMinIndex()
                && offset >= route.getMaxIndex());

        boolean running = false;
        if (this.routeTask != null) {
            running = this.routeTask.isRunning();
            // A different route object, checked by identity rather than equality, replaces the
            // fetcher at once, whatever pastStart, isFinished or the old fetcher's running state
            // say.
            if (this.routeTask.getRoute() != route) {
                this.routeTask.stop();
                this.routeTask = new RouteFetcher(this.mapModel,
                        this.navContext,
                        this.dataStore, route,
                        this.cacheStore,
                        this.renderer,
                        this.settings,
                        this.commChannel,
                        this.mode,
                        segment,
                        point,
                        offset,
                        this.detailLevel,
                        this.scale,
                        this.timestamp,
                        this.listener);
                this.threadScheduler.stopAll();
                this.threadScheduler.addJob(this.routeTask);
                return;
            }
        }

        // Reached with no fetcher or with one for the same route: a fetch starts only when none is
        // running, the route is not finished and the position is past the indexes, so a running
        // fetcher for this route is left alone.
        if (!running && !route.isFinished() && pastStart) {
            this.routeTask = new RouteFetcher(this.mapModel,
                    this.navContext,
                    this.dataStore,
                    route,
                    this.cacheStore,
                    this.renderer,
                    this.settings,
                    this.commChannel,
                    this.mode,
                    segment,
                    point,
                    offset,
                    this.detailLevel,
                    this.scale,
                    this.timestamp,
                    this.listener);
            this.threadScheduler.stopAll();
            this.threadScheduler.addJob(this.routeTask);
        }
    }
}
