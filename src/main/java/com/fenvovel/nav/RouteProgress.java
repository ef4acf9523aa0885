package com.fenvovel.nav;

/**
 * Holds progress location for current route.<br>
 * 
 */
public final class RouteProgress implements com.fenvovel.framework.nav.RouteProgress {
  /**
   * Index of the route being navigated.
   */
  private int routeIndex;

  /**
   * Index of the segment associated with shapeOffset.
   */
  private int segmentIndex;

  /**
   * Index of the shape point associated with shapeOffset.
   */
  private int shapeIndex;

  /**
   * Progress point of the segment, SSMI (segment, shape, offset)
   */
  private int shapeOffset;

  private com.fenvovel.framework.gps.GpsData gpsLocation;

  private boolean needsRedraw = false;

  private static boolean throwOnError = true;

  private com.fenvovel.framework.route.RouteResult route;

  protected RouteProgress(com.fenvovel.framework.gps.GpsProvider gps) {
    gpsLocation = gps.createDefaultFix();
  }

  /*
   * @return latitude of the next shape if isX is true, else its longitude.
   */
  private int nextShapeCoord(boolean isX) {
    // Steps one shape forward without changing any field. Past a segment's last shape it wraps to
    // shape 0 of the next segment, and past the part's last segment to segment 0 of the next part.
    // Example: shape 3 of a 4-shape segment becomes shape 0 of segmentIndex + 1.
    int nextShapeIndex = shapeIndex + 1; // maybe next
    int nextSegment = segmentIndex; // maybe same
    int nextRoute = routeIndex; // maybe same
    com.fenvovel.framework.route.RouteEdge seg = getSegment(); // current seg
    if (seg == null) {
      return 0;
    }
    if (nextShapeIndex > seg.getSize() - 1) { // out of range
      nextShapeIndex = 0;
      nextSegment++; // go to next segment
      if (nextSegment > getCurrentStep().getLinkIdCount() - 1) { // out of range
        nextSegment = 0;
        nextRoute++; // go to next route
        if (nextRoute > route.getSegmentCount() - 1) { // out of range
          failIf("NextShape: need new Route !!!", throwOnError);
        }
      }
    }
    int ret;

    seg = route.getSegment(nextRoute).getSegment(nextSegment);
    if (seg == null) {
      return 0;
    }

    if (isX) {
      ret = seg.getX(nextShapeIndex);
    } else {
      ret = seg.getY(nextShapeIndex);
    }
    return ret;
  }

  /*
   * @param cond - throw exception if cond is true.
   */
  private static void failIf(String msg, boolean cond) {
    if (cond) {
      throw new IllegalStateException(msg);
    }
  }

  /*
   * @return distance of the specified shape within a route [segment|shape] @param route index @param segment index @param shape index
   */
  private int segmentLength(int iRoute, int iSegment, int iShape) {
    com.fenvovel.framework.route.RouteEdge seg = route.getSegment(iRoute).getSegment(iSegment);
    return seg == null ? 0 : seg.getCost(iShape);
  }

  private boolean isRouteReady() {
    com.fenvovel.framework.route.RouteInfo2 rp = getCurrentStep();
    return rp != null && rp.isLoaded();
  }

  @Override
  public final int computeDistance(int uniqueId, int maxDist) {
    // Starts at minus the offset already covered in the current shape, so adding that shape's full
    // length leaves only what lies ahead. Example: length 100 at offset 30 leaves 70.
    int totalPathLength = -shapeOffset;
    // after adding segCurrPnt, totalPathLength will be negative int cut1 = the
    // distance from the begin of the route to this point 0-----------X------Cut1

    for (int iShape = shapeIndex; iShape < getSegment().getSize(); iShape++) {
      totalPathLength += segmentLength(routeIndex, segmentIndex, iShape);
    }
    // After adding route lenth a cut2 will be positive int cut2 = 0 X-----------
    // The same distance as cut1 only with a positive int Dist = cut2 - cut1

    for (int i = routeIndex; i < route.getSegmentCount(); i++) {
      int segCurr;
      com.fenvovel.framework.route.RouteInfo2 rp = route.getSegment(i);
      // Only the current part resumes after the current segment; later parts are scanned from
      // their first segment.
      if (i == routeIndex)
        segCurr = segmentIndex + 1;
      else segCurr = 0;
      // A match on the current segment returns the distance to its end, or -1 beyond maxDist.
      if (getSegment() != null && getSegment().getCount() == uniqueId) {
        if (totalPathLength > maxDist)
          return -1; // -1 -- out of reachable
        return totalPathLength;
      }
      for (int j = segCurr; j < rp.getLinkIdCount(); j++) {
        com.fenvovel.framework.route.RouteEdge seg = rp.getSegment(j);
        if (seg == null) continue;
        if (seg.getCount() == uniqueId) {
          // A match further on counts to the segment's midpoint: length 200 adds 100.
          return totalPathLength + (seg.getTotalCost() >> 1); // half of the curr segment
        } else {
          totalPathLength += seg.getTotalCost(); // full length of the curr segment
        }
        // Gives up with -1 as soon as the running total passes maxDist; -1 also means no segment
        // carries the id.
        if (totalPathLength > maxDist)
          return -1; // -1 -- out of reachable
      } // for j
    }
    return -1;// -1 -- non reachable
  }

  @Override
  public final com.fenvovel.framework.route.RouteInfo2 getCurrentStep() {
    return route.getSegment(routeIndex);
  }

  @Override
  public final void update(int _routeIdx, int _segIndex, int _ndxShape, int _offset, int _local, int speed, long gpsTime) {
    routeIndex = _routeIdx;
    segmentIndex = _segIndex;
    shapeIndex = _ndxShape;
    shapeOffset = _offset;
    gpsLocation.setLatitude(_local);
    gpsLocation.setLongitude(speed);
    gpsLocation.setTimestamp(gpsTime);
  }

  @Override
  public final void copyFrom(com.fenvovel.framework.nav.RouteProgress rp) {
    update(rp.getSegmentIndex(), rp.getStepCount(), rp.getAngle(), rp.getLength(), rp.getIndex(),
        rp.getOffset(), rp.getPosition().getTimestamp());
    // The full fix copy below overwrites the latitude, longitude and time that update just wrote.
    setRoute(rp.getRoute());
    if (rp.getPosition() != null) gpsLocation.copyFrom(rp.getPosition()); // copy data from current pos
  }

  @Override
  public final void setRoute(com.fenvovel.framework.route.RouteResult route) {
    this.route = route;
  }

  @Override
  public final boolean isValidIndex(int offset) {
    boolean Result = false;
    if (!isRouteReady())
      return false;
    needsRedraw = false;
    int dLocal = offset;
    // backing up
    while (dLocal < 0) {
      // At the very first shape a negative remainder is clamped to 0.
      if (getSegmentIndex() == 0 && getStepCount() == 0 && getAngle() == 0) {
        dLocal = 0;
        break;
      }
      shapeIndex--;
      if (shapeIndex < 0) {
        segmentIndex--;
        if (segmentIndex < 0) // back to prev route
        {
          routeIndex--;
          if (routeIndex < 0) { // out range
            failIf("backing up the Route too FAR !!!", throwOnError);
          }
          segmentIndex = getCurrentStep().getLinkIdCount() - 1;
        }
        shapeIndex = getSegment().getSize() - 1;
      }
      // Each step back adds the earlier shape's length, so -30 before a 100-long shape leaves 70
      // into it.
      dLocal += getTimeRemaining();
    }

    while (isRouteReady() && dLocal > getTimeRemaining()) {
      // On the final shape the remainder is clamped to that shape's length, which ends the loop.
      if (isArrived()) {
        dLocal = getTimeRemaining();
      } else {
        dLocal -= getTimeRemaining();
        shapeIndex++;
        com.fenvovel.framework.route.RouteEdge segment = getSegment();
        if (segment == null || shapeIndex >= segment.getSize()) {
          shapeIndex = 0;
          segmentIndex++;
          if (segmentIndex > getCurrentStep().getLinkIdCount() - 1) { // out of range
            segmentIndex = 0;
            routeIndex++;
            if (routeIndex > route.getSegmentCount() - 1) { // out of range
              failIf("NavState.walkNextShape: need new Route!", throwOnError);
            }
          }
        }
      }
    } // while offset

    if (isRouteReady()) {
      Result = true;
      shapeOffset = dLocal; // cache for this offset

      if (isArrived()) {
        gpsLocation.setLatitude(getIndex());
        gpsLocation.setLongitude(getOffset());
      } else {
        // Linear interpolation toward the next shape point, done in long arithmetic so offset *
        // delta cannot overflow int. Offset 25 of length 100 moves a quarter of the way. Math.max
        // keeps a zero-length shape from dividing by zero.
        long width = (nextShapeCoord(true) - getIndex());
        long height = (nextShapeCoord(false) - getOffset());
        int max = Math.max(1, getTimeRemaining());
        gpsLocation.setLatitude((int) (getIndex() + (shapeOffset * width / max)));
        gpsLocation.setLongitude((int) (getOffset() + (shapeOffset * height / max)));
        int speed = gpsLocation.getAltitude();
        gpsLocation.setTileX((int) (width * speed / max));
        // Scaled by the part's longitude scale, then shifted right 13 bits (divided by 8192).
        gpsLocation.setTileY((int) (getCurrentStep().getStartCode() * speed * height / max) >> 13);
      }
    }

    return Result;
  }

  @Override
  public final boolean isWithinRange(int mainIndex, int rightIndex, int leftIndex) {
    // Indices and offset are overwritten before any check, so they change even when false is
    // returned. An index past the last part returns false.
    routeIndex = mainIndex;
    segmentIndex = rightIndex;
    shapeIndex = leftIndex;
    shapeOffset = 0;

    if (route == null) {
      return false;
    }

    if (mainIndex >= route.getSegmentCount()) {
      return false;
    }

    com.fenvovel.framework.route.RouteInfo2 rp = route.getSegment(mainIndex);
    com.fenvovel.framework.route.RouteEdge segment = rp.getSegment(rightIndex);
    if (segment == null) {
      return false;
    }

    gpsLocation.setLatitude(segment.getX(leftIndex));
    gpsLocation.setLongitude(segment.getY(leftIndex));
    // Time in hundredths of a second (milliseconds / 10).
    gpsLocation.setTimestamp(System.currentTimeMillis() / 10);

    return true;
  }

  @Override
  public final com.fenvovel.framework.route.RouteEdge getSegment() {
    com.fenvovel.framework.route.RouteInfo2 rp = getCurrentStep();
    return rp == null ? null : rp.getSegment(segmentIndex);
  }

  @Override
  public final void setIndex(int newOffset) {
    shapeOffset = newOffset;
  }

  @Override
  public final int getIndex() {
    com.fenvovel.framework.route.RouteEdge segment = getSegment();
    return segment == null ? 0 : segment.getX(shapeIndex);
  }

  @Override
  public final int getOffset() {
    com.fenvovel.framework.route.RouteEdge segment = getSegment();
    return segment == null ? 0 : segment.getY(shapeIndex);
  }

  @Override
  public final int getLength() {
    return shapeOffset;
  }

  @Override
  public final int getDuration() {
    return nextShapeCoord(true);
  }

  @Override
  public final int getSpeed() {
    return nextShapeCoord(false);
  }

  @Override
  public final boolean isOnRoute() {
    return isValidIndex(shapeOffset);
  }

  @Override
  public final boolean isArrived() {
    // True only on the last shape of the last segment of the last part.
    return (route != null && routeIndex == route.getSegmentCount() - 1 && getCurrentStep() != null && segmentIndex == getCurrentStep()
        .getLinkIdCount() - 1 && getSegment() != null && shapeIndex == getSegment().getSize() - 1);
  }

  @Override
  public final int getTimeRemaining() {
    com.fenvovel.framework.route.RouteEdge segment = getSegment();
    return segment == null ? 0 : segment.getCost(shapeIndex);
  }

  @Override
  public final int getDistanceRemaining() {
    // Full lengths of earlier parts, then earlier segments of this part, then earlier shapes of
    // this segment, plus the offset into the current shape.
    int routePathLength = 0;
    for (int i = 0; i < routeIndex; i++) {
      routePathLength += route.getSegment(i).getTotalCost();
    }

    com.fenvovel.framework.route.RouteInfo2 rp = route.getSegment(routeIndex);
    for (int i = 0; i < segmentIndex; i++) {
      com.fenvovel.framework.route.RouteEdge segment = rp.getSegment(i);
      if (segment == null) continue;
      routePathLength += segment.getTotalCost();
    }

    for (int j = 0; j < shapeIndex; j++) {
      routePathLength += segmentLength(routeIndex, segmentIndex, j);
    }

    return shapeOffset + routePathLength;
  }

  @Override
  public final int getTurnCount() {
    com.fenvovel.framework.route.RouteInfo2 rp = getCurrentStep();
    // Counted from the start of the current shape to the end of the current part; shapeOffset is
    // not subtracted.
    int leftDistance = 0;

    for (int j = shapeIndex; j < getSegment().getSize(); j++) {
      leftDistance += segmentLength(routeIndex, segmentIndex, j);
    }

    for (int i = segmentIndex + 1; i < rp.getLinkIdCount(); i++) {
      com.fenvovel.framework.route.RouteEdge seg = rp.getSegment(i);
      if (seg == null) continue;
      for (int j = 0, count = seg.getSize(); j < count; j++) {
        leftDistance += segmentLength(routeIndex, i, j);
      }
    }

    return leftDistance;
  }

  @Override
  public final int getStepCount() {
    return segmentIndex;
  }

  @Override
  public final int getAngle() {
    return shapeIndex;
  }

  @Override
  public final com.fenvovel.framework.gps.GpsData getPosition() {
    return gpsLocation;
  }

  @Override
  public final int getHeading() {
    return shapeOffset;
  }

  @Override
  public final com.fenvovel.framework.route.RouteResult getRoute() {
    return route;
  }

  @Override
  public final int getSegmentIndex() {
    return routeIndex;
  }

  @Override
  public final boolean isRerouting() {
    return false;
  }
}
