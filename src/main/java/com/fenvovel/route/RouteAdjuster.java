/*
 * Rewrites a list of RouteInfo entries in place, in three passes. The first scan records the
 * indices of entries with category 4 and of those with flags 15. For each flags-15 entry, the
 * second pass may swap the entry before it for a category-4 copy, which leaves the list length
 * unchanged. The last pass may insert a category-6 stub after each recorded category-4 entry,
 * named after a crossing segment found in the loader's routes, working from the highest index
 * down. Coordinates are interleaved x,y pairs, and node ids are read as a min x, min y, max x, max
 * y box.
 */
package com.fenvovel.route;

import com.fenvovel.framework.data.BitOps;
import com.fenvovel.framework.route.PathTreeManager;
import com.fenvovel.framework.route.RouteData;
import com.fenvovel.framework.route.RouteInfo;
import java.util.Vector;

final class RouteAdjuster {
    /**
     * MAX_SEGMENT_SPAN and SEARCH_RADIUS are x distances, and the matching y distance is computed
     * for each position; the two angle limits are compared with differences of angleBetween
     * results.
     */
    private static int MAX_SEGMENT_SPAN = 50;
    private static int ANGLE_TOLERANCE = 45;
    private static int SEARCH_RADIUS = 5;
    private static int LABEL_ANGLE_LIMIT = 45;

    // Direction from the first to the last shape point of a segment.
    private static int bearingOf(RouteInfo info, BitOps bits) {
        // The last point starts at length - 2, so the array needs at least one x,y pair.
        int[] coords = info.getCoords();
        return bits.angleBetween(coords[0], coords[1], coords[coords.length - 2], coords[coords.length - 2 + 1]);
    }

    static void insertJunctionNodes(Vector infos, int maxCount, PathTreeManager loader, BitOps bits) {
        Vector labelIndices = new Vector();
        Vector intersectionIndices = new Vector();

        int end = infos.size();
        // A positive maxCount limits the first scan to that many leading entries and must not
        // exceed infos.size(), or elementAt throws; zero or a negative value scans the whole list.
        if (maxCount > 0) {
            end = maxCount;
        }

        for (int i = 0; i < end; i++) {
            RouteInfo info = (RouteInfo) infos.elementAt(i);
            if (info.getCategory() == 4) {
                labelIndices.addElement(new Integer(i));
            }
            if (info.getFlags() == 15) {
                intersectionIndices.addElement(new Integer(i));
            }
        }

        for (int i = 0; i < intersectionIndices.size(); i++) {
            int idx = ((Integer) intersectionIndices.elementAt(i)).intValue();
            // Only entries with a neighbour on both sides qualify.
            if (idx == 0 || idx == infos.size() - 1) {
                continue;
            }
            RouteInfo prev = (RouteInfo) infos.elementAt(idx - 1);
            RouteInfo curr = (RouteInfo) infos.elementAt(idx);
            RouteInfo next = (RouteInfo) infos.elementAt(idx + 1);

            // Because && binds tighter than ||, this holds when prev and curr both have a non-zero
            // category and prev is not 4, or prev has no name, or prev and next share a name
            // ignoring case; a null next name fails the last test.
            if (prev.getCategory() != 0 && prev.getCategory() != 4 && curr.getCategory() != 0
               || prev.getName() == null
               || prev.getName().equalsIgnoreCase(next.getName())) {
                int[] ids = curr.getNodeIds();
                // dx and dy are the width and height of curr's box.
                long dx = ids[2] - ids[0];
                long dy = ids[3] - ids[1];

                // The vertical limit is scaled by a factor taken at the segment's x position.
                int pow2 = bits.cosScale(ids[0]);
                // Example: with cosScale 8192 the limit is (50 << 13) / 8192 = 50, and with 4096
                // it doubles to 100, so the box may be taller where cosScale is smaller.
                long maxDy = ((long) MAX_SEGMENT_SPAN << 13) / pow2;

                if (dx <= MAX_SEGMENT_SPAN && dy <= maxDy) {
                    // Example: bearings 10 and 190 give 180, inside 135..225, so the swap happens;
                    // bearings 10 and 100 give 90, and nothing changes.
                    int angleDiff = Math.abs(bearingOf(prev, bits) - bearingOf(next, bits));
                    // Neighbouring segments run in roughly opposite directions.
                    if (angleDiff >= 180 - ANGLE_TOLERANCE && angleDiff <= 180 + ANGLE_TOLERANCE) {
                        RouteInfo newVertex = new RouteInfo();
                        newVertex.setFlags(prev.getFlags());
                        newVertex.setPriority(prev.getPriority());
                        newVertex.setCoords(prev.getCoords());
                        newVertex.setName(prev.getName());
                        newVertex.setNodeIds(prev.getNodeIds());
                        newVertex.setCategory((byte) 4);

                        // Inserting at idx - 1 pushes prev to idx, and removeElement then drops
                        // the first element equal to prev, so the list length and later recorded
                        // indices stay the same. The copy gets a stub in the last pass only if idx
                        // - 1 was recorded as category 4 in the first scan.
                        infos.insertElementAt(newVertex, idx - 1);
                        infos.removeElement(prev);
                    }
                }
            }
        }

        // Going from the highest index down means each insertion at idx + 1 only shifts entries
        // that lie after every index still to be handled.
        for (int i = labelIndices.size() - 1; i >= 0; i--) {
            int idx = ((Integer) labelIndices.elementAt(i)).intValue();
            insertLabelNode(infos, loader, idx, bits);
        }
    }

    private static void insertLabelNode(Vector infos, PathTreeManager loader, int idx, BitOps bits) {
        // The last entry has no follower to compare names with, so it gets no stub.
        if (idx == infos.size() - 1) {
            return;
        }
        RouteInfo prev = (RouteInfo) infos.elementAt(idx);
        RouteInfo next = (RouteInfo) infos.elementAt(idx + 1);

        // String.equals(null) is false, so a named entry followed by an unnamed one gets no stub.
        if (prev.getName() == null || prev.getName().equals(next.getName())) {
            int dir1 = bearingOf(prev, bits);
            int[] coords = prev.getCoords();
            int lastX = coords[coords.length - 2];
            int lastY = coords[coords.length - 2 + 1];

            int pow2 = bits.cosScale(lastX);
            // Example: cosScale 8192 gives a y radius of (5 << 13) / 8192 = 5, so the box is the
            // end point ±5 on both axes; 4096 widens it to ±10 in y.
            long searchDy = ((long) SEARCH_RADIUS << 13) / pow2;

            int minX = lastX - SEARCH_RADIUS;
            int maxX = lastX + SEARCH_RADIUS;
            int minY = lastY - (int) searchDy;
            int maxY = lastY + (int) searchDy;

            // Look for a crossing segment with another name near the end point.
            Vector routes = loader.getRoutes();
            // If no segment qualifies, altName stays null and the stub has no name.
            String altName = null;
            for (int i = 0; i < routes.size(); i++) {
                RouteData data = (RouteData) routes.elementAt(i);
                int[] bounds = data.getPoints();
                // Routes without a box, or whose box misses the search box, are skipped before
                // their segments are loaded.
                if (bounds == null
                ||  bounds[0] >  maxX
                ||  bounds[2] <  minX
                ||  bounds[1] >  maxY
                ||  bounds[3] <  minY) {
                    continue;
                }

                // Passing true asks the route to load its segments; for a LazyRouteSegment this
                // decodes its bytes on first use.
                Vector subSegs = data.getSegments(true);
                if (subSegs != null) {
                    for (int j = 0; j < subSegs.size(); j++) {
                        RouteInfo other = (RouteInfo) subSegs.elementAt(j);
                        if (other == null
                        ||  other.getCoords() == null
                        ||  other.getNodeIds() == null) {
                            continue;
                        }
                        int[] obounds = other.getNodeIds();
                        // Also skips prev and next themselves, compared by identity.
                        if (obounds[0] >  maxX
                        ||  obounds[2] <  minX
                        ||  obounds[1] >  maxY
                        ||  obounds[3] <  minY
                        ||  other == prev
                        ||  other == next) {
                            continue;
                        }
                        if (other.getName() != null && other.getName().equals(prev.getName())) {
                            continue;
                        }

                        int dir2 = bearingOf(other, bits);
                        // A bearing difference over 45 counts as a crossing. A match without a
                        // name breaks only this inner loop: altName is still null, so the search
                        // goes on with the next route.
                        if (Math.abs(dir2 - dir1) > LABEL_ANGLE_LIMIT) {
                            altName = other.getName();
                            break;
                        }
                    }
                    if (altName != null) {
                        break;
                    }
                }
            }

            // The stub is built from the last edge, so prev needs at least two points.
            int prevX = coords[coords.length - 4];
            int prevY = coords[coords.length - 4 + 1];
            // Example: a last edge from (0,0) to (10,0) with segLen 10 gives (px,py) = (10,-1) and
            // (mx,my) = (10,1), one unit either side of (10,0). Integer division can round both
            // offsets to 0, as for an edge of (7,7) with segLen 9.
            int segLen = bits.vectorLength(lastX - prevX, lastY - prevY);

            // Short stub perpendicular to the last edge, centred on the end point.
            int px = lastX + (1  * (lastY - prevY)) / segLen;
            int py = lastY - (1 * (lastX - prevX)) / segLen;
            int mx = lastX - (px - lastX);
            int my = lastY - (py - lastY);

            RouteInfo label = new RouteInfo();
            label.setName(altName);
            label.setPriority(prev.getPriority());
            label.setFlags((byte) 15);
            label.setCategory((byte) 6);
            // The path starts and ends at the end point, going out to one stub end, across to the
            // other, and back.
            label.setCoords(new int[] { lastX, lastY, px, py, mx, my, lastX, lastY });
            label.setNodeIds(new int[] {
                Math.min(px, mx),
                Math.min(py, my),
                Math.max(px, mx),
                Math.max(py, my)
            });

            // Placed directly after prev, shifting later entries by one.
            infos.insertElementAt(label, idx + 1);
        }
    }
}
