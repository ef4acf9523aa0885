/*
 * Picks, from the route manager's routes, the route shape with a segment nearest the current GPS
 * fix. Routes and shapes are first filtered by bounding boxes around the fix. Each pair of
 * consecutive shape points is then scored by the inherited evaluateSegment, whose result fields
 * decide the winner. The winner is dropped when its distance exceeds a threshold weighted by the
 * shape's category.
 */
package com.fenvovel.nav;

import java.util.Vector;

final class ShapeRouteMatcher extends RouteMatcher {
  public ShapeRouteMatcher(NavEngine owner, int[] exclude,
      com.fenvovel.framework.gps.GpsProvider gps, com.fenvovel.framework.nav.NavigationFactory ngps,
      com.fenvovel.framework.nav.NavigationTuner settings, com.fenvovel.framework.data.BitOps data,
      com.fenvovel.framework.trace.TraceLogger tracer) {
    super(owner, exclude, gps, ngps, settings, data, tracer);
    // headingScale is an inherited field, set to 90 for this matcher.
    headingScale = 90;
  }

  public final com.fenvovel.framework.route.RouteInfo findNearestRouteLink(
      com.fenvovel.framework.gps.GpsData[] gpsHistory,
      com.fenvovel.framework.route.PathTreeManager routeManager) {

    // Only gpsHistory[0] is used; an empty history, no routes or a zero cos scale yield null.
    if (gpsHistory == null || gpsHistory.length == 0) {
      return null;
    }

    Vector routes = routeManager.getRoutes();
    if (routes == null || routes.size() == 0) {
      return null;
    }

    com.fenvovel.framework.gps.GpsData curPos = gpsHistory[0];
    int ppu = geometry.cosScale(curPos.getLatitude()); // longitude scale at this latitude
    if (ppu == 0) {
      return null;
    }

    int ssmi = parameters.getParams()[17];
    Math.max(parameters.getParams()[27], curPos.getAccuracy());

    // Search box around the GPS position.
    int distPxls =
        (ssmi << 3)
            + Math.min(120,
                Math.min(parameters.getParams()[20],
                    curPos.getAccuracy()) << 1);
    // Latitude half-width is params[17] times 8 plus twice the smaller of params[20] and the
    // accuracy, capped at 120; 10, 50, 30 give 80 + 60 = 140, and ppu 4096 turns that into a
    // longitude half-width of 140 * 8192 / 4096 = 280.
    int distStiz = (distPxls << 13) / ppu;
    int xpxlSmin =
        curPos.getLatitude() - distPxls, xpxlSmax =
        distPxls + curPos.getLatitude();
    int ypxlSmin =
        curPos.getLongitude() - distStiz, ypxlSmax =
        distStiz + curPos.getLongitude();

    // First find all routes that have any segments which are
    // within range of the GPS position.
    Vector shortList = new Vector();
    for (int ndxRoute = 0, routeCount = routes
        .size(); ndxRoute < routeCount; ndxRoute++) {

      com.fenvovel.framework.route.RouteData aRoute =
          (com.fenvovel.framework.route.RouteData) routes
              .elementAt(ndxRoute);

      int[] routeBox = aRoute.getPoints();
      if (routeBox == null) {
        continue;
      }

      // Boxes are read as min x, min y, max x, max y; a route is skipped only when its box lies
      // wholly outside the search box, so touching boxes pass.
      if (routeBox[0] > xpxlSmax || routeBox[2] < xpxlSmin
          || routeBox[1] > ypxlSmax
          || routeBox[3] < ypxlSmin) {
        continue;
      }

      Vector shapeList =
          aRoute.getSegments(true);
      if (shapeList == null) {
        continue;
      }

      for (int i = 0; i < shapeList.size(); i++) {
        com.fenvovel.framework.route.RouteInfo shape =
            (com.fenvovel.framework.route.RouteInfo) shapeList
                .elementAt(i);
        if (shape == null || shape.getCoords() == null
            || shape.getNodeIds() == null) {
          continue;
        }

        // Each shape's getNodeIds array is tested as a box in the same layout.
        int[] shapeBox = shape.getNodeIds();
        if (shapeBox[0] > xpxlSmax
            || shapeBox[2] < xpxlSmin
            || shapeBox[1] > ypxlSmax
            || shapeBox[3] < ypxlSmin) {
          continue;
        }

        shortList.addElement(shape);
      }
    }

    com.fenvovel.framework.route.RouteInfo bestShape = null;
    resetState();

    for (int shapeIndex = 0; shapeIndex < shortList.size(); shapeIndex++) {
      com.fenvovel.framework.route.RouteInfo shape = (com.fenvovel.framework.route.RouteInfo) shortList
          .elementAt(shapeIndex);
      int[] shapeCoords = shape.getCoords();

      int coordIndex = 0;
      // Each pass scores one pair of consecutive points, so a shape with n points gives n - 1
      // candidates; a trailing odd coordinate is ignored.
      for (int nbr = 0, pc = shapeCoords.length >> 1; nbr < pc - 1; nbr++) {

        resetCandidate();

        byte formOfWay = shape.getCategory();
        // Category 11 always allows reverse travel; other categories only when allowReverse is
        // set.
        boolean reverseAllowed = (formOfWay == 11 || allowReverse);

        this.evaluateSegment(shapeCoords[coordIndex], shapeCoords[coordIndex + 1], geometry.scaledLength(shapeCoords[coordIndex] - shapeCoords[coordIndex + 2], shapeCoords[coordIndex + 1]
            - shapeCoords[coordIndex + 2 + 1], ppu), shapeCoords[coordIndex + 2],
            shapeCoords[coordIndex + 2 + 1], curPos, ppu, reverseAllowed);

        // Using <= lets a later candidate at equal distance replace an earlier one.
        if (valid && ptDist <= minDist) {
          bestValid = valid;

          bestX = xpxlKeep;
          bestY = ypxlKeep;
          percentOfSegment = shortPercentSegment;
          minDist = ptDist;
          direction = shortDirection;
          segOrderNbr = nbr;
          lastHeading = bestSpeed;
          bestShape = shape;
        }
        coordIndex += 2;
      }
    }

    boolean acceptMatch = (bestShape != null);

    if (acceptMatch) {

      int[] values = parameters.getParams();
      byte ft = bestShape.getCategory();
      int msps = parameters.computeWeight(ft, curPos);
      msps = msps * 10;

      // Threshold is params[30] times ten times the category weight, divided by 1024; weight 20
      // and params[30] 512 give 100, so a best distance of 101 is rejected.
      int msp = (values[30] * msps >> 10);

      if (minDist > msp) {
        acceptMatch = false;
      }
    }


    // Even when rejected, the best-match fields set in the loop keep their values.
    if (!acceptMatch) {
      bestShape = null;
    }

    return bestShape;
  }
}
