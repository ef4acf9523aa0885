package com.fenvovel.nav;

import com.fenvovel.framework.data.BitOps;
import com.fenvovel.framework.gps.GpsData;
import com.fenvovel.framework.gps.GpsProvider;
import com.fenvovel.framework.gps.GpsService;
import com.fenvovel.framework.nav.NavigationFactory;
import com.fenvovel.framework.nav.NavigationTuner;
import com.fenvovel.framework.nav.RouteProgress;
import com.fenvovel.framework.route.RouteInfo2;
import com.fenvovel.framework.route.RouteResult;
import com.fenvovel.framework.trace.TraceLogger;

/**
 * Turn-by-turn guidance along the selected route. pollStatus reads one fix per interval, matches
 * it to the routes and reports guidance through the NavEngine until an outcome: 1 when the driver
 * left the route (deviated), 2 on arrival, 0 when there is no route to follow and 5 when stopped.
 * The moving map takes 1 as a deviation and 0, 2 as the end of navigation.
 */
public final class NavStateMachine {
  /**
   * Set by the moving map when it starts navigation: from then on, before any step was announced,
   * a step is announced only once its route data is there.
   */
  public static boolean strictRouting;

  /** True while no fresh fix comes in; reported with each status and read by NavEngine.isBusy. */
  boolean paused;

  private boolean running;
  private NavEngine owner;
  private GpsService gpsStatus;
  private GpsProvider gpsSource;
  private BitOps geometry;
  private RouteMatcher matcher;
  private NavigationMonitor monitor;
  private int intervalMs;
  private int maxRetryCount;
  private int minDistToFirstDiscreetUpdate;
  /** Missed fixes in a row after which the fix counts as lost (as NavigationMonitor). */
  private int maxMissCount = 12;

  private RouteResult[] routes;
  private int routeIndex = -1;
  private boolean allowUturn;
  private String routeTag;
  private RouteProgress progress;
  private GpsData lastFix;
  private int missCount;
  private int offRouteCount;
  private RouteInfo2 lastStep;
  private RouteInfo2 lastAlertStep;
  /** Link ids of the edges matched last, oldest first. */
  private int[] passedLinks = new int[0];

  NavStateMachine(NavEngine owner, GpsService gpsStatus, TraceLogger tracer,
      GpsProvider gpsSource, NavigationFactory navFactory, BitOps geometry,
      NavigationTuner tuner, RouteMatcher matcher, NavigationMonitor monitor, int intervalMs,
      int maxRetryCount, int minDistToFirstDiscreetUpdate) {
    this.owner = owner;
    this.gpsStatus = gpsStatus;
    this.gpsSource = gpsSource;
    this.geometry = geometry;
    this.matcher = matcher;
    this.monitor = monitor;
    this.intervalMs = intervalMs;
    this.maxRetryCount = maxRetryCount;
    this.minDistToFirstDiscreetUpdate = minDistToFirstDiscreetUpdate;
    this.progress = navFactory.createProgress(gpsSource);
  }

  /**
   * Puts the machine on route routeIndex at the given place (part, edge, shape, offset, time,
   * latitude, longitude) and clears the counters. An index outside the routes leaves no route.
   */
  final void initialize(int routeIndex, int part, int edge, int shape, int offset, long time,
      int lat, int lon) {
    this.routeIndex = routeIndex;
    progress.setRoute(routes != null && routeIndex >= 0 && routeIndex < routes.length
        ? routes[routeIndex] : null);
    progress.update(part, edge, shape, offset, lat, lon, time);
    paused = false;
    lastFix = null;
    missCount = 0;
    offRouteCount = 0;
    lastStep = null;
    lastAlertStep = null;
    passedLinks = new int[0];
  }

  final void startNavigation(RouteResult[] routes, int routeIndex, boolean allowUturn,
      String tag) {
    this.routes = routes;
    this.allowUturn = allowUturn;
    this.routeTag = tag;
    initialize(routeIndex, 0, 0, 0, 0, 0L, 0, 0);
    running = true;
  }

  final void stop() {
    running = false;
  }

  final byte pollStatus() {
    long lastTick = 0L;
    while (running) {
      if (progress.getRoute() == null) {
        return 0;
      }
      if (lastTick != 0L) {
        long wait = lastTick + intervalMs - System.currentTimeMillis();
        if (wait > 0) {
          geometry.sleep(wait);
        }
      }
      lastTick = System.currentTimeMillis();

      GpsData[] holder = new GpsData[] { gpsSource.createDefaultFix() };
      GpsData fix = holder[0];
      if (gpsStatus.countSatellites(1, holder) != 1
          || (lastFix != null && fix.getTimestamp() <= lastFix.getTimestamp())) {
        missCount++;
        if (missCount > maxMissCount && !paused) {
          paused = true;
          owner.sendRouteIndex(-1);
        }
        continue;
      }
      if (owner.gpsFeed != null) {
        owner.gpsFeed.updateSatellites(1, holder);
      }
      lastFix = fix;
      missCount = 0;
      paused = false;
      owner.sendRouteIndex(fix.getQuality());

      int found = matcher.match(fix, routes, progress, false, true, true);
      if (found == 0) {
        // Only fixes good enough to trust count against the route. After maxRetryCount of them
        // the driver has left the route, unless the fix is off the streets of the map.
        if (owner.isGoodFix(fix) && ++offRouteCount >= maxRetryCount) {
          if (monitor.checkPosition(fix) != 6) {
            return 1;
          }
          offRouteCount = 0;
        }
        continue;
      }
      offRouteCount = 0;
      try {
        progress.copyFrom(matcher.getMatchedProgress());
        if (found == 2) {
          switchRoute(progress.getRoute());
        }
        addPassedLink(progress.getSegment().getCount());
        if (guide(fix)) {
          return 2;
        }
      } catch (Throwable t) {
        // a pass that fails on incomplete route data is dropped; the next fix is tried
      }
    }
    return 5;
  }

  /** The match moved to another of the routes: select it and tell the listener. */
  private void switchRoute(RouteResult route) {
    for (int i = 0; i < routes.length; i++) {
      if (routes[i] == route) {
        routeIndex = i;
        owner.selectRoute(i);
        owner.sendLocationRequest(route.getCount());
        break;
      }
    }
  }

  private void addPassedLink(int linkId) {
    int n = passedLinks.length;
    if (n > 0 && passedLinks[n - 1] == linkId) {
      return;
    }
    int keep = Math.min(n, 7);
    int[] links = new int[keep + 1];
    System.arraycopy(passedLinks, n - keep, links, 0, keep);
    links[keep] = linkId;
    passedLinks = links;
  }

  /**
   * Computes the guidance for the matched position and reports it, with step notices. Returns
   * true on arrival: on the route's last part with the end within the fix's accuracy.
   */
  private boolean guide(GpsData fix) {
    int lat = progress.getIndex();
    int lon = progress.getOffset();
    int bearing = geometry.angleBetween(fix.getLatitude(), fix.getLongitude(), lat, lon);
    int turn = geometry.angleBetween(lat, lon, progress.getDuration(), progress.getSpeed()) + 744 - bearing;
    int maneuver = (turn % 360) / 45;
    int gpsBearing = gpsStatus.getStatus() % 360;
    if (gpsBearing < 0) {
      gpsBearing += 360;
    }
    int segHeading = NavEngine.segmentHeading(progress.getSegment(), progress.getAngle());
    int relHeading = (fix.getHeading() - segHeading) % 360;
    if (relHeading < 0) {
      relHeading += 360;
    }
    RouteInfo2 step = progress.getCurrentStep();
    // left in the current step: from the start of the current shape, less the offset into it
    int toTurn = progress.getTurnCount() - progress.getLength();
    // left to the route's end: the steps after this one (a step's speed holds the length from its
    // start to the route's end), then the rest of this one
    int toEnd = step.getSpeed() - step.getTotalLength() + toTurn;
    int maxSpeed = 0;
    if (toEnd > 0) {
      maxSpeed = progress.getRoute().findSegment(progress.getSegmentIndex(),
          progress.getStepCount(), progress.getAngle(), progress.getHeading(), allowUturn, 10);
    }
    owner.reportNavigation(fix, segHeading, maxSpeed, step.getName(), step.getLabel(), maneuver,
        relHeading, toTurn, toEnd, routeTag, progress, gpsBearing);

    RouteResult route = progress.getRoute();
    if (step != lastStep && (!strictRouting || lastStep != null || route.isComplete()
        || route.getSegment(0) == null || route.getSegment(0).getMapData() != null)) {
      lastStep = step;
      owner.reportRouteState(route, progress.getSegmentIndex(), -1, -1,
          progress.getPosition().getHeading(), (byte) 3, false);
    }
    // the turn at the end of the step is announced once, when it comes within range
    if (step != lastAlertStep && toTurn <= minDistToFirstDiscreetUpdate && !owner.isBusy()) {
      lastAlertStep = step;
      owner.reportRouteState(route, progress.getSegmentIndex(), toTurn, maneuver, -1, (byte) 4,
          false);
    }
    return progress.isArrived() || (progress.getSegmentIndex() == route.getSegmentCount() - 1
        && toTurn <= Math.max(0, fix.getAccuracy()));
  }

  final RouteProgress getRouteProgress() {
    return progress;
  }

  /** Route id of the route followed, -1 when there is none. */
  final int getStatus() {
    return routes != null && routeIndex >= 0 && routeIndex < routes.length
        ? routes[routeIndex].getCount() : -1;
  }

  /** Link ids of the last edges driven on the route, oldest first. */
  final int[] getWaypoints() {
    return passedLinks;
  }
}
