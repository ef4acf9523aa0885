package com.fenvovel.map60;

import com.fenvovel.framework.comm.ConnectionInfo;
import com.fenvovel.framework.data.HandlePool;
import com.fenvovel.framework.data.ObjectStore;
import com.fenvovel.framework.map.Holder;
import com.fenvovel.framework.map.MapController;
import com.fenvovel.framework.map.MapFactory;
import com.fenvovel.framework.map.MapRouteController;
import com.fenvovel.framework.map.ServiceLocator;
import com.fenvovel.framework.route.RouteResult;
import com.fenvovel.framework.thread.ThreadManager;

/**
 * Starts a SimpleRouteFetcher when the route changes, or when no fetch is
 * running and the position has passed the loaded part of the route.
 */
public final class RouteUpdateTask extends MapRouteController {
   /**
    * Passes all arguments to the base class, except that the long argument
    * is ignored and 2000 is passed in its place.
    */
   protected RouteUpdateTask(
      final MapController    mapView,
      final ServiceLocator   routeRequestManager,
      final ThreadManager       threadScheduler,
      final HandlePool        store,
      final ObjectStore  tileCache,
      final Holder        cacheConfig,
      final ConnectionInfo   commInfo,
      final int                  detailLevel,
      final int                  renderMode,
      final int                  timeout,
      final long                 timestamp,
      final MapFactory            factory
   ) {
      super(
         mapView,
         routeRequestManager,
         threadScheduler,
         store,
         tileCache,
         cacheConfig,
         commInfo,
         detailLevel,
         renderMode,
         timeout,
         2000L,
         factory
      );
   }

   @Override
   public final void updateRoute(RouteResult route, int arriveSegmentIndex, int arriveNodeIndex, int arriveDistTo) {
      // route must not be null. Example: with end index 5, an arrival at segment 6 needs new data.
      boolean shouldFetchNewData = arriveSegmentIndex > route.getEndIndex();
      shouldFetchNewData =  (arriveSegmentIndex == route.getEndIndex() &&
                        (arriveNodeIndex > route.getMinIndex() ||
                         (arriveNodeIndex == route.getMinIndex() &&
                          arriveDistTo >= route.getMaxIndex()))) ? true : shouldFetchNewData;

      boolean canceledOne = false;
      if (routeTask != null) {
         // True while the existing fetcher still runs. For the same route this blocks a new fetch,
         // even if the position has passed the loaded part.
         canceledOne = routeTask.isRunning();
         //this is a new route
         if (routeTask.getRoute() != route) {
            routeTask.stop();
            //start another route request
            routeTask = new SimpleRouteFetcher(
                  mapModel,
                  navContext,
                  dataStore,
                  route,
                  cacheStore,
                  renderer, settings, commChannel, mode,
                  arriveSegmentIndex, arriveNodeIndex, arriveDistTo,
                  detailLevel, scale, timestamp,
                  listener
            );
            // stopAll is called before the new job is added, in both places where a fetcher
            // starts.
            threadScheduler.stopAll();
            threadScheduler.addJob(routeTask);
            return;
         }
      }

      //start a task when none is running, the route is not finished and the position passed the loaded part
      if (canceledOne == false && !route.isFinished() && shouldFetchNewData) {
         routeTask = new SimpleRouteFetcher(
               mapModel,
               navContext,
               dataStore,
               route,
               cacheStore,
               renderer, settings, commChannel, mode,
               arriveSegmentIndex, arriveNodeIndex, arriveDistTo,
               detailLevel, scale, timestamp,
               listener
         );
         threadScheduler.stopAll();
         threadScheduler.addJob(routeTask);
      }
   }
}
