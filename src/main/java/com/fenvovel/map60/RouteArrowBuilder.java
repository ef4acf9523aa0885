/*
 * Builds a route arrow for a map model: a polyline along the route plus a four-point head, both
 * stored as pool slots of type 14 and added to the model as one MapFeatureGroup. buildArrow picks
 * one of two paths on output.isPressed(). In one, walkRoute traces forward from the model's
 * anchor. In the other, the edges after the current segment are gathered and smoothRoute runs in
 * both directions, optionally bending the approach into a U-shaped cap. Both paths then drop
 * near-duplicate points, flatten and scale them with ZoomLevels.scaleInts, and check every slot
 * with MapGrid.computeIndexFlag, releasing slots and aborting when a check returns -1.
 */
package com.fenvovel.map60;

import com.fenvovel.framework.data.HandlePool;
import com.fenvovel.framework.map.MapGrid;
import com.fenvovel.framework.map.MapModel;
import com.fenvovel.framework.map.ZoomLevels;
import com.fenvovel.framework.map.features.Feature;
import com.fenvovel.framework.route.RouteEdge;
import com.fenvovel.framework.route.RouteInfo2;
import com.fenvovel.framework.route.RouteResult;
import com.fenvovel.framework.util.GeoMath;
import java.util.Vector;

public final class RouteArrowBuilder {
  /**
   * Length caps passed to smoothRoute: 70 for the approach and for the forward path before an end
   * type 4 segment, 40 otherwise; maxRouteLength also caps edge cost while edges are gathered.
   */
  private static int maxRouteLength = 70;
  private static int maxShortLength = 40;

  /**
   * Walks the route from the position stored in the model (segment from getMarginLeft, edge from
   * getMarginRight, point after getMarginTop), collecting points into output until total distance
   * is used up; returns the distance walked, or -1 when the start already lies past the last
   * segment.
   */
  private static int walkRoute(MapModel model, Vector output, int total, int minDist) {
    int startX = model.getAnchorX();
    int startY = model.getAnchorY();
    RouteResult route = model.getRouteHint();
    int segIndex = model.getMarginLeft();
    RouteInfo2 seg = route.getSegment(model.getMarginLeft());
    int edgeIndex = model.getMarginRight();
    RouteEdge edge = seg.getSegment(model.getMarginRight());
    int pointIdx = model.getMarginTop() + 1;
    // If the start point lies past this edge, move to point 0 of the next edge, wrapping to the
    // next segment; only one such step is taken here.
    if (pointIdx >= edge.getSegmentLength()) {
      edgeIndex++;
      pointIdx = 0;
      if (edgeIndex >= seg.getLinkIdCount()) {
        edgeIndex = 0;
        segIndex++;
        if (segIndex >= route.getSegmentCount()) {
          return -1;
        }
      }
    }
    
    int walked = 0;
    // The first output point is the model anchor, so the first leg runs from the anchor to the
    // next route point rather than from a route vertex.
    MapGeometry.addPoint(output, startX, startY);
    
    RouteInfo2 currentSegment = route.getSegment(segIndex);
    RouteEdge currentEdge = currentSegment.getSegment(edgeIndex);
    int edgeX = currentEdge.getX(pointIdx);
    int edgeY = currentEdge.getY(pointIdx);
    int edgeLen = GeoMath.hypotScaled(edgeX - startX, edgeY - startY, GeoMath.sineScaled(edgeX));
    // A leg that would overshoot is clipped by linear interpolation: anchor x 0, route x 100,
    // edgeLen 200 and total 50 give nx = 100*50/200 = 25.
    if (walked + edgeLen > total) {
      int nx = (edgeX - startX) * total / edgeLen + startX;
      int ny = (edgeY - startY) * total / edgeLen + startY;
      MapGeometry.addPoint(output, nx, ny);
      walked = total;
    }
    else {
      walked += edgeLen;
      MapGeometry.addPoint(output, edgeX, edgeY);
    }
    
    // k is reset to 0 on entering a new edge, so that edge is read from its first point.
    for (int k = pointIdx + 1; true; k++) {
      if (k >= currentEdge.getSegmentLength()) {
        k = 0;
        edgeIndex++;
        if (edgeIndex >= currentSegment.getLinkIdCount()) {
          edgeIndex = 0;
          segIndex++;
          // The walk ends at the end of the route, or on reaching a segment whose end type is 4
          // once more than minDist has been walked; this check runs only at segment boundaries.
          if ((segIndex >= route.getSegmentCount()) || 
              (route.getSegment(segIndex).getEndType() == 4 && walked > minDist)) {
            break;
          }
        }
        currentSegment = route.getSegment(segIndex);
        currentEdge = currentSegment.getSegment(edgeIndex);
      }
      
      int tempX = currentEdge.getX(k);
      int tempY = currentEdge.getY(k);
      int segDist = GeoMath.hypotScaled(tempX - edgeX, tempY - edgeY, GeoMath.sineScaled(edgeX));
      
      // Same clipping as the first leg, measured from the last kept point with the remaining
      // distance total - walked; the clipped point ends the walk.
      if (walked + segDist > total) {
        edgeX = edgeX + (tempX - edgeX) * (total - walked) / segDist;
        edgeY = edgeY + (tempY - edgeY) * (total - walked) / segDist;
        MapGeometry.addPoint(output, edgeX, edgeY);
        break;
      }
      
      walked += segDist;
      edgeX = tempX;
      edgeY = tempY;
      MapGeometry.addPoint(output, edgeX, edgeY);
    }
    
    // Points are collected in route coordinates and converted in place only once the walk ends.
    toScreenPoints(output, 0, output.size());
    return walked;
  }

  /**
   * Copies the points of each edge from startIdx into output, stopping once total is reached, and
   * returns the updated walked distance. With reverse true the points run from index 0 upward and
   * further edges follow; with reverse false they run from the last index down and only the first
   * edge is used, because of the break below. Only points appended by this call, from offset on,
   * are converted.
   */
  private static int smoothRoute(Vector input, Vector output, int total, HandlePool pool, int walked, boolean reverse, int startIdx) {
    int offset = output.size();
    
    for (int i = startIdx; i < input.size(); i++) {
      int idx = 0;
      RouteEdge edge = (RouteEdge)input.elementAt(i);
      // A missing edge or one with fewer than 2 points ends the call at once with the distance
      // walked so far.
      if ((edge == null) || (edge.getSegmentLength() < 2)) {
        return walked;
      }

      // Each point is written into a temporary type 22 slot so the previous point can be read back
      // as x (field 0) and y (field 1); the slots are released after each edge.
      short[] slots = pool.allocateMany((byte)22, edge.getSegmentLength());
      int k;
      if (reverse) k = 0; 
      else {
        k = edge.getSegmentLength() - 1;
      }
      
      while (((reverse) && (k < edge.getSegmentLength())) || ((!reverse) && (k >= 0))) {
        int x = edge.getX(k);
        int y = edge.getY(k);
        pool.setSlot(x, y, slots[idx]);
        if (idx > 0) {
          int prevX = pool.getSlot(slots[(idx - 1)], (byte)0);
          int prevY = pool.getSlot(slots[(idx - 1)], (byte)1);
          int distance = GeoMath.approximateHypot(prevX - x, prevY - y);
          // Overshoot is clipped by interpolation towards the current point and walked is set to
          // total, which also ends the edge loop.
          if (walked + distance > total) {
            int nx = prevX + (x - prevX) * (total - walked) / distance;
            int ny = prevY + (y - prevY) * (total - walked) / distance;
            MapGeometry.addPoint(output, nx, ny);
            walked = total;
            break;
          }
          walked += distance;
        }
        MapGeometry.addPoint(output, x, y);
        if (reverse) {
          k++;
        } else {
          k--;
        }
        idx++;
      }

      pool.releaseAll(slots, (byte)22);
      if ((!reverse) || (walked >= total)) {
        break;
      }
    }

    toScreenPoints(output, offset, output.size());
    return walked;
  }

  /**
   * Scans the feature's slots for the minimum and maximum x and y and stores them through setColor
   * (max x), setIdentifier (min x), setOrder (max y) and setPriority (min y); an empty coordinate
   * array leaves the integer extremes in place.
   */
  private static void updateBounds(HandlePool pool, Feature output) {
    short[] coords = output.getCoordinates();
    int minX = 2147483647, minY = 2147483647;
    int maxX = -2147483648, maxY = -2147483648;
    
    for (int i = 0; i < coords.length; i++) {
      int hx = pool.getSlot(coords[i], (byte)0);
      int hy = pool.getSlot(coords[i], (byte)1);
      if (hx < minX) minX = hx;
      if (hx > maxX) maxX = hx;
      if (hy < minY) minY = hy;
      if (hy > maxY) maxY = hy;
    }
    
    output.setColor(maxX);
    output.setIdentifier(minX);
    output.setOrder(maxY);
    output.setPriority(minY);
  }

  /**
   * Does nothing for zoom above 3 or without a route hint; otherwise builds at most one arrow
   * group and adds it to output.
   */
  public static void buildArrow(MapModel output, Vector input, int zoom, MapViewBase mapView, RouteLabelPlacer container) {
    MapGrid grid = mapView.getMapLoader();
    HandlePool pool = mapView.getMapData();
    ZoomLevels proj = mapView.getZoomLevels();
    RouteResult route = output.getRouteHint();
    if (output.isPressed())
    {
      grid = mapView.getMapLoader();
      pool = mapView.getMapData();
      proj = mapView.getZoomLevels();
      if ((zoom > 3) || (output.getRouteHint() == null)) {
        return;
      }
      Vector inputLine = new Vector();
      
      // Path length doubles with each zoom step: zoom 2 gives totalLen 120 and minDist 60.
      int totalLen = 30 << zoom;
      int minDist = 15 << zoom;
      int walked = walkRoute(output, inputLine, totalLen, minDist);
      if ((walked <= 0) || (inputLine.size() <= 1)) {
        return;
      }
      
      BaseFeature feature = new BaseFeature();
      feature.setEnabled(false);
      feature.setKind((byte)1);
      feature.setStyle((byte)14);
      int gridSpacing = proj.widthForZoom(zoom);
      
      // Iterating from the end lets removeElementAt run without shifting unvisited indices; a
      // point within 3 units on both axes of its predecessor is dropped, which also leaves the
      // last two points distinct for the head direction.
      for (int i = inputLine.size() - 1; i > 0; i--) {
        int[] point1 = (int[])inputLine.elementAt(i);
        int[] point2 = (int[])inputLine.elementAt(i - 1);
        if ((Math.abs(point1[0] - point2[0]) < 3) && (Math.abs(point1[1] - point2[1]) < 3)) {
          inputLine.removeElementAt(i);
        }
      }
      
      if (inputLine.size() < 2) {
        return;
      }
      int[] linePoints = flattenPoints(inputLine);
      linePoints = proj.scaleInts(linePoints, gridSpacing, null);
      if (linePoints == null) {
        return;
      }
      // i is the point count; one extra slot, coords[i], holds a second copy of the first point,
      // written when i2 is 0.
      int i = linePoints.length >> 1;
      short[] coords = pool.allocateMany((byte)14, i + 1);
      for (int i2 = 0; i2 < i; i2++) {
        if (i2 == 0) {
          pool.setSlot(linePoints[0], linePoints[1], coords[i]);
        }
        pool.setSlot(linePoints[i2 << 1], linePoints[(i2 << 1) + 1], coords[i2]);
        // Any slot the grid rejects with -1 releases every slot of the line and abandons the
        // arrow.
        if (grid.computeIndexFlag(coords[i2], 0, output.isEnabledState()) == -1) {
          pool.releaseAll(coords, (byte)14);
          return;
        }
        if ((i2 == 0) && (grid.computeIndexFlag(coords[i], 0, output.isEnabledState()) == -1)) {
          pool.releaseAll(coords, (byte)14);
          return;
        }
      }
      feature.setCoordinates(coords);
      updateBounds(pool, feature);
      // The head is aimed using the last two deduplicated input points, not the scaled linePoints;
      // the variable is reused.
      linePoints = (int[])inputLine.elementAt(inputLine.size() - 1);
      int[] lastLinePoint = (int[])inputLine.elementAt(inputLine.size() - 2);
      Feature tail = new BaseFeature();
      tail.setEnabled(false);
      tail.setKind((byte)1);
      tail.setStyle((byte)14);
      coords = pool.allocateMany((byte)14, 4);
      int arrowLenPx = output.isEnabledState() ? 80 : 60;
      int distance = GeoMath.approximateHypot(linePoints[0] - lastLinePoint[0], linePoints[1] - lastLinePoint[1]);
      // The tip extends the last leg by gridSpacing*arrowLenPx/17 units: leg (10,0), distance 10,
      // gridSpacing 17 and arrowLenPx 60 give tipX = x + 10*17*60/170 = x + 60.
      int tipX = linePoints[0] + (linePoints[0] - lastLinePoint[0]) * gridSpacing * arrowLenPx / (distance * 17);
      int tipY = linePoints[1] + (linePoints[1] - lastLinePoint[1]) * gridSpacing * arrowLenPx / (distance * 17);
      boolean valid = true;
      pool.setSlot(tipX, tipY, coords[0]);
      // Slots 0 and 3 both hold the tip, so the four head points close back on themselves.
      pool.setSlot(tipX, tipY, coords[3]);
      if (grid.computeIndexFlag(coords[0], 0, output.isEnabledState()) == -1) {
        pool.releaseAll(coords, (byte)14);
        pool.releaseAll(feature.getCoordinates(), (byte)14);
        return;
      }
      if (grid.computeIndexFlag(coords[3], 0, output.isEnabledState()) == -1) {
        valid = false;
      }
      int dx = tipX - linePoints[0];
      int dy = tipY - linePoints[1];
      
      // The side points sit perpendicular to the tip offset at the last line point, scaled by
      // 17/20: a tip offset of (60,0) becomes (51,0) and the sides land at (x, y+51) and (x,
      // y-51).
      dx *= 17;
      dx /= 20;
      dy *= 17;
      dy /= 20;
      
      pool.setSlot(linePoints[0] - dy, linePoints[1] + dx, coords[1]);
      if (grid.computeIndexFlag(coords[1], 0, output.isEnabledState()) == -1) {
        valid = false;
      }
      pool.setSlot(linePoints[0] + dy, linePoints[1] - dx, coords[2]);
      if (grid.computeIndexFlag(coords[2], 0, output.isEnabledState()) == -1) {
        valid = false;
      }
      
      // A failed side or closing point drops only the head slots, while a failed tip also drops
      // the line slots.
      if (!valid) {
        pool.releaseAll(coords, (byte)14);
        return;
      }
      tail.setCoordinates(coords);
      updateBounds(pool, tail);
      
      Vector featureList = new Vector();
      featureList.addElement(feature);
      featureList.addElement(tail);
      
      MapFeatureGroup group = new MapFeatureGroup();
      group.listeners = featureList;
      group.setColor(Math.max(feature.getLevel(), tail.getLevel()));
      group.setOrder(Math.max(feature.getEndIndex(), tail.getEndIndex()));
      group.setIdentifier(Math.min(feature.getStartIndex(), tail.getStartIndex()));
      group.setPriority(Math.min(feature.getOrder(), tail.getOrder()));
      output.addFeature(group);
      if (output.isEnabledState()) {
        container.markBounds(group);
      }
    } else {
      // This path needs a route hint, a route, a current segment that is not the last, and a
      // non-null next segment.
      if ((zoom > 3) || (route == null)) return;
      if (output.getRoute() == null) return;
      int left = output.getMarginLeft();
      RouteInfo2 segment1 = route.getSegment(left);
      if ((segment1 == null) || (left == route.getSegmentCount() - 1) || (route.getSegment(left + 1) == null)) {
        return;
      }
      // origin starts with the last edge of the current segment, then gains edges of following
      // segments, skipping null segments and aborting on a null edge.
      RouteEdge edge1 = segment1.getSegment(segment1.getLinkIdCount() - 1);
      Vector origin = new Vector();
      origin.addElement(edge1);
      int cost = 0; left++;
      
      for (; left < route.getSegmentCount(); left++) {
        RouteInfo2 segment2 = route.getSegment(left);
        if (segment2 == null) {
          continue;
        }
        for (int middle = 0; middle < segment2.getLinkIdCount(); middle++) {
          RouteEdge edge2 = segment2.getSegment(middle);
          if (edge2 == null) {
            return;
          }
          origin.addElement(edge2);
          cost += edge2.getTotalCost();
          // Gathering stops once more than 3 edges are held, or once accumulated cost exceeds 70
          // inside a segment or 30 at a segment's end; e.g. costs 20 and 15 in one segment give 35
          // and stop after that segment.
          if ((cost > maxRouteLength) || (origin.size() > 3)) {
            break;
          }
        }
        if ((cost > 30) || (origin.size() > 3)) {
          break;
        }
      }
      
      boolean hasIntersection = false;
      // The arrow is built only if at least one gathered edge appears in input, compared with
      // Vector.indexOf.
      for (left = 0; (!hasIntersection) && (left < origin.size()); left++) {
        hasIntersection = input.indexOf((RouteEdge)origin.elementAt(left)) != -1;
      }
      if (!hasIntersection) {
        return;
      }
      Vector arrowPath = new Vector();
      Vector approachPath = new Vector();
      
      // approachPath covers only the first origin edge, walked backwards from its last point for
      // up to 70 units; arrowPath below covers edges from index 1 onward, walked forwards for up
      // to 70 units before an end type 4 segment, else 40.
      int advance = smoothRoute(origin, approachPath, maxRouteLength, pool, 0, false, 0);
      if (advance == -1) {
        return;
      }
      int remaining = smoothRoute(origin, arrowPath, segment1.getEndType() == 4 ? maxRouteLength : maxShortLength, pool, 0, true, 1);
      if (remaining == -1) {
        return;
      }
      
      boolean needsQuad = false;
      if (segment1.getEndType() == 4) {
        for (left = 1; (!needsQuad) && (left < approachPath.size()); left++) {
          int[] segment3 = (int[])approachPath.elementAt(left - 1);
          int[] edge3 = (int[])approachPath.elementAt(left);
          if ((Math.abs(edge3[0] - segment3[0]) >= 5) || (Math.abs(edge3[1] - segment3[1]) >= 5)) {
            int midX = segment3[0] + edge3[0] >> 1;
            int midY = segment3[1] + edge3[1] >> 1;
            int middle = 1;
            for (; (!needsQuad) && (middle < arrowPath.size()); middle++) {
              int[] point1 = (int[])arrowPath.elementAt(middle - 1);
              int[] point2 = (int[])arrowPath.elementAt(middle);
              
              if (MapGeometry.pointsEqual(point1, point2)) {
                continue;
              }
              // Only for end type 4: midpoints of approach steps at least 5 units long on some
              // axis are tested against each non-degenerate arrowPath step, and a proj.tileKey
              // result of at most 225 sets needsQuad and stops both loops.
              needsQuad = proj.tileKey(point1[0], point1[1], point2[0], point2[1], midX, midY) <= 225;
            }
          }
        }
      }
      
      if (needsQuad) {
        // The paths run close together: offset the approach path to both sides and join the two with a cap.
        int radius = zoom == 0 ? 4 : zoom == 1 ? output.isEnabledState() ? 5 : 6 : zoom == 2 ? 8 : 6;
        
        radius = radius * proj.widthForZoom(zoom) / 2;
        radius /= 2;
        
        // The forward path is discarded: the arrow becomes the approach offset to one side from
        // its far end inwards, a cap, then the approach offset to the other side back out.
        arrowPath = new Vector();
        for (left = approachPath.size() - 1; left > 0; left--) {
          int[] edge3 = (int[])approachPath.elementAt(left);
          int[] segment3 = (int[])approachPath.elementAt(left - 1);
          
          if (MapGeometry.pointsEqual(edge3, segment3)) {
            continue;
          }
          int[] gridSpacing = new int[2];
          int[] m = new int[2];
          
          // For the first pair both offset ends are kept, afterwards only the far end, so
          // consecutive offset legs share points.
          computeOffsetPoints(edge3, segment3, gridSpacing, m, radius);
          if (left == approachPath.size() - 1) {
            arrowPath.addElement(gridSpacing);
          }
          arrowPath.addElement(m);
        }
        
        Vector destination = new Vector();
        for (left = 0; left < approachPath.size() - 1; left++) {
          int[] edge3 = (int[])approachPath.elementAt(left);
          int[] segment3 = (int[])approachPath.elementAt(left + 1);
          
          if (MapGeometry.pointsEqual(edge3, segment3)) {
            continue;
          }
          int[] gridSpacing = new int[2];
          int[] m = new int[2];
          
          computeOffsetPoints(edge3, segment3, gridSpacing, m, radius);
          if (left == 0) {
            destination.addElement(gridSpacing);
          }
          destination.addElement(m);
        }
        
        // The cap joins the last point of the inward side to the first of the outward side: edge2
        // (0,0) and edge4 (20,0) give mid (10,0), apex (10,-10), and shoulders (5,-5) and (15,-5)
        // after the 20/17 push away from the midpoint.
        int[] edge2 = (int[])arrowPath.elementAt(arrowPath.size() - 1);
        int[] edge4 = (int[])destination.elementAt(0);
        int midX = edge2[0] + edge4[0] >> 1;
        int midY = edge2[1] + edge4[1] >> 1;
        int apexX = midX - (edge2[1] - edge4[1] >> 1);
        int apexY = midY + (edge2[0] - edge4[0] >> 1);
        
        int leftX = ((edge2[0] + apexX >> 1) - midX) * 20 / 17 + midX;
        int leftY = ((edge2[1] + apexY >> 1) - midY) * 20 / 17 + midY;
        int rightX = midX + ((edge4[0] + apexX >> 1) - midX) * 20 / 17;
        int rightY = ((edge4[1] + apexY >> 1) - midY) * 20 / 17 + midY;
        
        MapGeometry.addPoint(arrowPath, leftX, leftY);
        MapGeometry.addPoint(arrowPath, apexX, apexY);
        MapGeometry.addPoint(arrowPath, rightX, rightY);
        
        for (left = 0; left < destination.size(); left++)
          arrowPath.addElement((int[])destination.elementAt(left));
      }
      else
      {
        // Without a cap, each approach point is inserted at the front, reversing them, so the
        // arrow runs towards the junction and continues along the forward path.
        for (left = 0; left < approachPath.size(); left++) {
          arrowPath.insertElementAt(approachPath.elementAt(left), 0);
        }
      }
      
      if (arrowPath.size() <= 1) return;
      Feature edgePoints = new BaseFeature();
      edgePoints.setEnabled(false);
      edgePoints.setKind((byte)1);
      edgePoints.setStyle((byte)14);
      // Scale width for this arrow; for end type 4 it is cut to two thirds, e.g. 30 becomes 20.
      int headX = proj.widthForZoom(zoom);
      if (segment1.getEndType() == 4) {
        headX <<= 1;
        headX /= 3;
      }
      for (int i = arrowPath.size() - 1; i > 0; i--) {
        int[] current = (int[])arrowPath.elementAt(i);
        int[] previous = (int[])arrowPath.elementAt(i - 1);
        if ((Math.abs(current[0] - previous[0]) < 3) && (Math.abs(current[1] - previous[1]) < 3)) {
          arrowPath.removeElementAt(i);
        }
      }
      
      if (arrowPath.size() < 2) {
        return;
      }
      int[] iPath4 = flattenPoints(arrowPath);
      iPath4 = proj.scaleInts(iPath4, headX, null);
      if (iPath4 == null) {
        return;
      }
      // From here the line and head are built as in the pressed path, with headX in place of
      // gridSpacing.
      int i = iPath4.length >> 1;
      short[] coords = pool.allocateMany((byte)14, i + 1);
      for (int i1 = 0; i1 < i; i1++) {
        if (i1 == 0)
          pool.setSlot(iPath4[0], iPath4[1], coords[i]);
        pool.setSlot(iPath4[i1 << 1], iPath4[(i1 << 1) + 1], coords[i1]);
        if (grid.computeIndexFlag(coords[i1], 0, output.isEnabledState()) == -1) {
          pool.releaseAll(coords, (byte)14);
          return;
        }
        if ((i1 == 0) && (grid.computeIndexFlag(coords[i], 0, output.isEnabledState()) == -1)) {
          pool.releaseAll(coords, (byte)14);
          return;
        }
      }
      edgePoints.setCoordinates(coords);
      updateBounds(pool, edgePoints);
      iPath4 = (int[])arrowPath.elementAt(arrowPath.size() - 1);
      int[] previousPoint = (int[])arrowPath.elementAt(arrowPath.size() - 2);
      Feature head = new BaseFeature();
      head.setEnabled(false);
      head.setKind((byte)1);
      head.setStyle((byte)14);
      coords = pool.allocateMany((byte)14, 4);
      // Head length is 40 before an end type 4 segment, otherwise 80 or 60 depending on
      // enabledState.
      int arrowLenPx = segment1.getEndType() == 4 ? 40 : output.isEnabledState() ? 80 : 60;
      int adjacent = GeoMath.approximateHypot(iPath4[0] - previousPoint[0], iPath4[1] - previousPoint[1]);
      int tipX = iPath4[0] + (iPath4[0] - previousPoint[0]) * headX * arrowLenPx / (adjacent * 17);
      int tipY = iPath4[1] + (iPath4[1] - previousPoint[1]) * headX * arrowLenPx / (adjacent * 17);
      boolean valid = true;
      pool.setSlot(tipX, tipY, coords[0]);
      pool.setSlot(tipX, tipY, coords[3]);
      if (grid.computeIndexFlag(coords[0], 0, output.isEnabledState()) == -1) {
        pool.releaseAll(coords, (byte)14);
        pool.releaseAll(edgePoints.getCoordinates(), (byte)14);
        return;
      }
      if (grid.computeIndexFlag(coords[3], 0, output.isEnabledState()) == -1) {
        valid = false;
      }
      int dx = tipX - iPath4[0];
      int dy = tipY - iPath4[1];
      
      dx *= 17;
      dx /= 20;
      dy *= 17;
      dy /= 20;
      
      pool.setSlot(iPath4[0] - dy, iPath4[1] + dx, coords[1]);
      if (grid.computeIndexFlag(coords[1], 0, output.isEnabledState()) == -1) {
        valid = false;
      }
      pool.setSlot(iPath4[0] + dy, iPath4[1] - dx, coords[2]);
      if (grid.computeIndexFlag(coords[2], 0, output.isEnabledState()) == -1) {
        valid = false;
      }
      
      if (!valid) {
        pool.releaseAll(coords, (byte)14);
        return;
      }
      head.setCoordinates(coords);
      updateBounds(pool, head);
      
      Vector featureList = new Vector();
      featureList.addElement(edgePoints);
      featureList.addElement(head);
      
      MapFeatureGroup group = new MapFeatureGroup();
      group.listeners = featureList;
      group.setColor(Math.max(edgePoints.getLevel(), head.getLevel()));
      group.setOrder(Math.max(edgePoints.getEndIndex(), head.getEndIndex()));
      group.setIdentifier(Math.min(edgePoints.getStartIndex(), head.getStartIndex()));
      group.setPriority(Math.min(edgePoints.getOrder(), head.getOrder()));
      output.addFeature(group);
      // Bounds are marked only in enabled state and when the group's getEndIndex exceeds 15.
      if ((output.isEnabledState()) && (group.getEndIndex() > 15))
        container.markBounds(group);
    }
  }

  /**
   * Converts points index to remainLength-1 in place, x via MapScaleUtil.levelIndexOf and y via
   * toMapUnits, as MapViewMatrix.setCenter does; remainLength is an end index, not a count.
   */
  private static void toScreenPoints(Vector mMapPoints, int index, int remainLength)
  {
    for (int i = index; i < remainLength; i++) {
      int[] temp = (int[])mMapPoints.elementAt(i);
      temp[0] = MapScaleUtil.levelIndexOf(temp[0]);
      temp[1] = MapScaleUtil.toMapUnits(temp[1]);
    }
  }

  /**
   * Shifts both points by distance units perpendicular to p1->p2, towards (dy,-dx): p1 (0,0), p2
   * (10,0) and distance 4 give (0,-4) and (10,-4). Callers skip pairs that pointsEqual reports
   * equal.
   */
  private static void computeOffsetPoints(int[] p1, int[] p2, int[] shifted1, int[] shifted2, int distance)
  {
    int dx = p2[0] - p1[0];
    int dy = p2[1] - p1[1];
    int hypotenuse = GeoMath.approximateHypot(dx, dy);
    // The products are taken in long so a large coordinate difference times distance does not
    // overflow int before the division.
    int x = (int)((long)dy * distance / hypotenuse);
    int y = -(int)((long)dx * distance / hypotenuse);

    shifted1[0] = (p1[0] + x); shifted1[1] = (p1[1] + y);
    shifted2[0] = (x + p2[0]); shifted2[1] = (y + p2[1]);
  }

  /**
   * Lays the points out as x0, y0, x1, y1 and so on for scaleInts.
   */
  private static int[] flattenPoints(Vector inputPoints)
  {
    int[] flattenArray = new int[inputPoints.size() << 1];
    int idx = 0;
    for (int k = 0; k < inputPoints.size(); k++) {
      int[] point = (int[])inputPoints.elementAt(k);
      flattenArray[(idx++)] = point[0];
      flattenArray[(idx++)] = point[1];
    }
    return flattenArray;
  }
}
