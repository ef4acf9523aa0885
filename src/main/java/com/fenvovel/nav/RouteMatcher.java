package com.fenvovel.nav;

import com.fenvovel.framework.data.BitOps;
import com.fenvovel.framework.gps.GpsData;
import com.fenvovel.framework.gps.GpsProvider;
import com.fenvovel.framework.nav.NavigationFactory;
import com.fenvovel.framework.nav.NavigationTuner;
import com.fenvovel.framework.nav.RouteProgress;
import com.fenvovel.framework.route.RouteEdge;
import com.fenvovel.framework.route.RouteInfo2;
import com.fenvovel.framework.route.RouteResult;
import com.fenvovel.framework.trace.TraceLogger;

/**
 * Matches GPS fixes to the shape of the routes being navigated. A fix is projected on every shape
 * segment (pair of shape points of an edge); the nearest segment whose direction agrees with the
 * fix heading wins, if it lies within the tuner's search radius for the edge's road type.
 * evaluateSegment fills the candidate fields; the best fields keep the winner. ShapeRouteMatcher
 * uses the same fields for path-tree links.
 */
class RouteMatcher {
  /** Largest difference in degrees between fix heading and segment direction. */
  int headingScale = 45;

  /** A segment may also be matched against its direction. */
  boolean allowReverse;

  protected BitOps geometry;
  protected NavigationTuner parameters;

  // candidate: the segment last passed to evaluateSegment
  boolean valid;
  int ptDist;
  int xpxlKeep;
  int ypxlKeep;
  int shortPercentSegment;
  int shortDirection;
  int bestSpeed;
  int shortOffset;

  // best segment so far
  boolean bestValid;
  int minDist;
  int bestX;
  int bestY;
  int percentOfSegment;
  int direction;
  int segOrderNbr;
  int lastHeading;

  private RouteProgress matched;

  RouteMatcher(NavEngine owner, int[] speedTable, GpsProvider gpsSource,
      NavigationFactory navFactory, NavigationTuner parameters, BitOps geometry,
      TraceLogger tracer) {
    this.parameters = parameters;
    this.geometry = geometry;
    this.matched = navFactory.createProgress(gpsSource);
    resetState();
  }

  final void resetState() {
    bestValid = false;
    minDist = Integer.MAX_VALUE;
    bestX = 0;
    bestY = 0;
    percentOfSegment = 0;
    direction = 0;
    segOrderNbr = -1;
    resetCandidate();
  }

  final void resetCandidate() {
    valid = false;
    ptDist = Integer.MAX_VALUE;
    xpxlKeep = 0;
    ypxlKeep = 0;
    shortPercentSegment = 0;
    shortDirection = 0;
    bestSpeed = 0;
    shortOffset = 0;
  }

  /**
   * Projects pos on the segment (x1, y1)-(x2, y2) of length segLen. Longitudes are scaled by
   * ppu / 8192 (the longitude scale at the fix) so the projection is done in a flat frame. Sets
   * the projected point, its distance to pos, the percentage and offset along the segment, and
   * valid when the fix heading agrees with the segment (or, if reverseAllowed, with its
   * opposite). A fix slower than its threshold has no usable heading and only the distance
   * counts.
   */
  final void evaluateSegment(int x1, int y1, int segLen, int x2, int y2, GpsData pos, int ppu,
      boolean reverseAllowed) {
    long dx = x2 - x1;
    long dy = ((long) (y2 - y1) * ppu) >> 13;
    long px = pos.getLatitude() - x1;
    long py = ((long) (pos.getLongitude() - y1) * ppu) >> 13;
    long len2 = dx * dx + dy * dy;
    long t = 0;
    if (len2 > 0) {
      t = ((px * dx + py * dy) << 10) / len2;
      t = Math.max(0, Math.min(1024, t));
    }
    xpxlKeep = x1 + (int) (((x2 - x1) * t) >> 10);
    ypxlKeep = y1 + (int) (((y2 - y1) * t) >> 10);
    ptDist = geometry.scaledLength(pos.getLatitude() - xpxlKeep, pos.getLongitude() - ypxlKeep, ppu);
    shortPercentSegment = (int) (t * 100 >> 10);
    shortOffset = (int) (segLen * t >> 10);

    int segHeading = normalize(geometry.angleBetween(x1, y1, x2, y2));
    if (pos.getAltitude() < pos.getThreshold()) {
      valid = true;
      shortDirection = 1;
      bestSpeed = segHeading;
      return;
    }
    int diff = Math.abs(normalize(pos.getHeading()) - segHeading);
    if (diff > 180) {
      diff = 360 - diff;
    }
    if (diff < headingScale) {
      valid = true;
      shortDirection = 1;
      bestSpeed = segHeading;
    } else if (reverseAllowed && 180 - diff < headingScale) {
      valid = true;
      shortDirection = -1;
      bestSpeed = normalize(segHeading + 180);
    } else {
      valid = false;
    }
  }

  private static int normalize(int angle) {
    angle %= 360;
    return angle < 0 ? angle + 360 : angle;
  }

  /** Search radius for a fix on an edge of the given road type. */
  private int threshold(int type, GpsData fix) {
    return parameters.getParams()[30] * (parameters.computeWeight(type, fix) * 10) >> 10;
  }

  /**
   * Matches fix to progress's route first and, when searchOthers is set and that fails, to the
   * other routes. The result is kept in getMatchedProgress. Returns 0 when nothing lies within the
   * search radius, 1 for a match on progress's route and 2 for a match on another route.
   */
  final int match(GpsData fix, RouteResult[] routes, RouteProgress progress, boolean reverse,
      boolean currentFirst, boolean searchOthers) {
    allowReverse = reverse;
    RouteResult current = progress.getRoute();
    if (currentFirst && current != null && matchRoute(fix, current)) {
      return 1;
    }
    if (routes != null && (searchOthers || current == null)) {
      for (int i = 0; i < routes.length; i++) {
        if (routes[i] != null && routes[i] != current && matchRoute(fix, routes[i])) {
          return 2;
        }
      }
    }
    return 0;
  }

  private boolean matchRoute(GpsData fix, RouteResult route) {
    resetState();
    int ppu = geometry.cosScale(fix.getLatitude());
    int bestPart = -1, bestEdge = -1, bestOffset = 0;
    for (int p = 0; p < route.getSegmentCount(); p++) {
      RouteInfo2 part = route.getSegment(p);
      if (part == null) {
        continue;
      }
      for (int e = 0; e < part.getLinkIdCount(); e++) {
        RouteEdge edge = part.getSegment(e);
        if (edge == null || edge.getSize() < 2 || edge.coords == null) {
          continue;
        }
        int limit = threshold(edge.getType(), fix);
        for (int s = 0; s < edge.getSize() - 1; s++) {
          resetCandidate();
          evaluateSegment(edge.getX(s), edge.getY(s), edge.getCost(s), edge.getX(s + 1),
              edge.getY(s + 1), fix, ppu, allowReverse);
          if (valid && ptDist < minDist && ptDist <= limit) {
            bestValid = true;
            minDist = ptDist;
            bestX = xpxlKeep;
            bestY = ypxlKeep;
            percentOfSegment = shortPercentSegment;
            direction = shortDirection;
            lastHeading = bestSpeed;
            segOrderNbr = s;
            bestPart = p;
            bestEdge = e;
            bestOffset = shortOffset;
          }
        }
      }
    }
    if (!bestValid) {
      return false;
    }
    matched.setRoute(route);
    matched.update(bestPart, bestEdge, segOrderNbr, bestOffset, bestX, bestY, fix.getTimestamp());
    // the matched position carries the segment's heading and the fix's speed
    matched.getPosition().setHeading(lastHeading);
    matched.getPosition().setAltitude(fix.getAltitude());
    return true;
  }

  final RouteProgress getMatchedProgress() {
    return matched;
  }

  /**
   * True when fix lies within the search radius of edge index of step, which must exist.
   */
  final boolean computeThreshold(RouteInfo2 step, int index, GpsData fix) {
    RouteEdge edge = step.getSegment(index);
    int ppu = geometry.cosScale(fix.getLatitude());
    int nearest = Integer.MAX_VALUE;
    for (int s = 0; edge.coords != null && s < edge.getSize() - 1; s++) {
      resetCandidate();
      evaluateSegment(edge.getX(s), edge.getY(s), edge.getCost(s), edge.getX(s + 1),
          edge.getY(s + 1), fix, ppu, true);
      nearest = Math.min(nearest, ptDist);
    }
    return nearest <= threshold(edge.getType(), fix);
  }
}
