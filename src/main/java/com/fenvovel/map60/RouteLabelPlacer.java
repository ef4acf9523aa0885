/*
 * Chooses screen positions for street-name labels on a map view and returns them as a Vector of
 * label features. Callers feed in road tiles through addRoadSegment, route edges through addRoute
 * and occupied rectangles through markBounds. addRoadSegment sorts tiles into pending and priority
 * lists, dropping ramps and roads that match the active route names. nextLabels then rasterizes
 * the visible routes into the shared occupancy mask and repeatedly pulls groups of same-named
 * tiles that cross a route. It fits a label on their screen polylines where it overlaps no marked
 * cells. Once nextLabels gets past its early checks it ends in reset, so an instance yields labels
 * only once and later add calls are ignored.
 */
package com.fenvovel.map60;

import com.fenvovel.framework.comm.Connection;
import com.fenvovel.framework.data.HandlePool;
import com.fenvovel.framework.map.MapGrid;
import com.fenvovel.framework.map.MapModel;
import com.fenvovel.framework.map.features.Feature;
import com.fenvovel.framework.map.features.FeatureCollection;
import com.fenvovel.framework.map.features.FeatureVisual;
import com.fenvovel.framework.route.RouteEdge;
import com.fenvovel.framework.ui.ComponentFactory;
import com.fenvovel.framework.ui.TextRenderer;
import com.fenvovel.framework.util.GeoMath;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Static fields are shared by every instance: labelGap is overwritten by each constructor and
 * routePoints by each buildRoutePoints call, so the latest values apply to all instances.
 */
public final class RouteLabelPlacer implements Connection {
    /**
     * Lower-cased road names equal to this, after cutting at the first backslash, are never queued
     * by addRoadSegment.
     */
    private static String rampName  = "ramp";
    /**
     * Vertical gap handed to placeLabel; it only matters for route-kind (17) placements, whose
     * midpoints must lie below gap + 5. The constructor replaces it with the map model's bottom
     * margin.
     */
    private static int   labelGap = 9;

    /**
     * Two-int scratch buffer holding one route point during buildRoutePoints, reused for every
     * point of every route.
     */
    private static int[] pointBuffer = new int[2];
    /**
     * Route polylines flattened as x,y pairs, each route followed by a pair of Integer.MIN_VALUE
     * separators; rebuilt by buildRoutePoints and scanned by findCrossingSegment. When null, the
     * scan does not run and no crossing is found.
     */
    private static int[]      routePoints   = null;
    /**
     * Cap on search passes per call: crossing tiles found (k) in the navigation path, loop passes
     * (j) in compute.
     */
    private static int maxAttempts = 25;
    /**
     * Cap on labels placed per navigating nextLabels call, the priority label included.
     */
    private static int maxLabels = 7;     

    /**
     * Delegate that fits labels onto joined polylines in the non-navigating compute path.
     */
    private LabelPlacer labelPlacer = new LabelPlacer();
    /**
     * True only between construction and reset; the add methods, markBounds and nextLabels do no
     * work while it is false.
     */
    private boolean initialized = false;
    /**
     * Grid supplying the viewport size and the findSegment mapping used to project route points.
     */
    private MapGrid viewport;
    private int screenWidth;
    private int screenHeight;

    /**
     * Handle store used for a temporary point slot in toScreenPoints and for the coordinate
     * handles of placed labels; slot 0 holds x and slot 1 holds y.
     */
    private HandlePool     mapData;
    /**
     * Source of text renderers; a null renderer aborts placement.
     */
    private ComponentFactory uiState;

    /**
     * Road tiles waiting for a label; findCrossingSegment removes them one name group at a time.
     */
    private Vector      pendingSegments;
    /**
     * Lower-cased name and ref of the current route segment; addRoadSegment never queues road
     * tiles whose names match either one.
     */
    private String      firstRouteName;
    private String      secondRouteName;
    /**
     * Lower-cased name from the map model; in navigation mode matching tiles go to
     * prioritySegments, and compute drops it from the set of names to skip.
     */
    private String      streetName;
    /**
     * Route edges added through addRoute; when navigating, buildRoutePoints drops those with no
     * on-screen sample.
     */
    private Vector      routes;
    /**
     * Tiles matching streetName; all of them serve as candidate geometry for one label named after
     * the first.
     */
    private Vector      prioritySegments;

    /**
     * Selects between the navigation path in nextLabels and the compute path, and gates route
     * rasterization and markBounds.
     */
    private boolean     navigating;

    /**
     * Shared occupancy mask: placed labels, marked bounds and rasterized routes all block later
     * labels.
     */
    private OccupancyMask collisionGrid;

    /**
     * Reads viewport size, margin, stores and route names from the model and view, then sizes the
     * occupancy mask and sets initialized.
     */
    public RouteLabelPlacer(MapModel mapState, MapViewBase view) {
        viewport = view.getMapLoader();
        screenWidth = viewport.getWidth();
        screenHeight = viewport.getHeight();
        labelGap = mapState.getMarginBottom();
        mapData = view.getMapData();
        uiState = view.uiState;

        // Must run before the names and lists below are assigned, since reset nulls them and
        // clears initialized.
        reset();

        navigating = mapState.isEnabledState();
        RouteEdge route = mapState.getRoute();
        if (route != null) {
            if (route.getSegmentName() != null) {
                // Lower-cased so addRoadSegment can compare them with lower-cased tile names.
                firstRouteName = route.getSegmentName().toLowerCase();
            }
            if (route.getSegmentRef() != null) {
                secondRouteName = route.getSegmentRef().toLowerCase();
            }
        }

        if (mapState.getName() != null) {
            streetName = mapState.getName().toLowerCase();
        }

        pendingSegments = new Vector();
        routes = new Vector();

        prioritySegments = new Vector();

        // ask the occupier for an instance
        if (collisionGrid == null) {
            collisionGrid = OccupancyMask.getInstance();
        }

        // The mask is sized to the viewport before any marking or lookup happens.
        collisionGrid.setSize(screenWidth, screenHeight);
        initialized = true;
    }

    /**
     * Moves every tile of the given kind that shares the name of the last such tile with a
     * non-null name from segments into connected. It then returns the first moved tile whose
     * polyline crosses any route polyline in routePoints. Returns null with connected filled when
     * the group crosses no route, and null with connected empty when no named tile of that kind
     * remains; callers use that difference to retry or move on.
     */
    private final TileFeatureData findCrossingSegment(Vector segments, int kind, Vector connected, HandlePool store,
            MapGrid viewport) {
        TileFeatureData tmp = null;
        String roadName = null;

        // Walks backwards so removeElementAt does not shift indexes still to visit; the group name
        // comes from the last-added matching tile.
        for (int i = segments.size() - 1; i >= 0; i--) {
            tmp = (TileFeatureData) segments.elementAt(i);
            if (tmp.getKind() == kind) {
                if (roadName == null) {
                    roadName = tmp.name;
                }

                if (roadName != null && roadName.equals(tmp.name)) {
                    segments.removeElementAt(i);
                    connected.addElement(tmp);
                }
            }
        }

        if (roadName != null) { // there is at least one connected
            Vector routes = this.routes;
            int[] points;
            short[] tmpBuffer = null;
            int remaining;
            boolean matched = false;

            // this helper loop does the following:
            // 1. traverse thru the segments to look for intersection
            // 2. if there is such a segment, break out and return
            // 3. if there is none, return null
            for (int j = 0; j < connected.size(); j++) {
                tmp = (TileFeatureData) connected.elementAt(j);
                // Only loaded tiles with at least two points are tested, and only while there is
                // at least one route; others are skipped.
                points = tmp.rawPoints;
                // check if intersection is likely
                if (!(tmp.loaded ? (points == null || points.length <= 2 || routes
                        .size() == 0)
                        : (tmpBuffer == null || tmpBuffer.length <= 1 || routes
                                .size() == 0))) {
                    final int MIN_VALUE = Integer.MIN_VALUE; // shortcut
                    // Number of tested segments: 10 ints are 5 points and 4 segments.
                    remaining = tmp.loaded ? (points.length >> 1) - 1 : tmpBuffer.length - 1;
                    int anX = 0;
                    int anY = 0;
                    int bnX = 0;
                    int bnY = 0;

                    // A is the tested segment; B is the route segment
                    // first locate the first route segment
                    search: for (int jj = 0; routePoints != null && jj < routePoints.length;) {
                        // count number of points
                        int size = 0;
                        // Counts points up to the next separator; a route stored as
                        // x0,y0,x1,y1,x2,y2,MIN,MIN starting at jj gives size 3.
                        for (int i = jj; i < routePoints.length
                                && routePoints[i] != MIN_VALUE; i += 2, size++) {
                            ;
                        }

                        // traverse the routing segment
                        for (int j2 = 0; j2 < size - 1; j2++) {
                            // After the first step, (anX, anY) carries over from the previous end,
                            // so each route segment joins consecutive route points.
                            if (j2 == 0) {
                                // first point is special because we need to get
                                // it from p[]
                                anX = routePoints[jj];
                                anY = routePoints[jj + 1];
                            }
                            bnX = routePoints[jj + 2];
                            bnY = routePoints[jj + 3];

                            // for each B segment, test against each of the A
                            // segments
                            for (int j3 = 0, j4 = 0; j3 < remaining; j3++, j4 += 2) {
                                int a0X, a0Y, a1X, a1Y;
                                if (tmp.loaded) {
                                    a0X = points[j4];
                                    a0Y = points[j4 + 1];
                                    a1X = points[j4 + 2];
                                    a1Y = points[j4 + 3];
                                } else {
                                    short ai0 = tmpBuffer[j3];
                                    short ai1 = tmpBuffer[j3 + 1];
                                    a0X = store.getSlot(ai0, (byte) 0);
                                    a0Y = store.getSlot(ai0, (byte) 1);
                                    a1X = store.getSlot(ai1, (byte) 0);
                                    a1Y = store.getSlot(ai1, (byte) 1);
                                }

                                // Both segments are passed y first; the first hit ends every loop
                                // at once through the labeled break.
                                if (GeoMath.segmentsIntersect(a0Y, a0X, a1Y, a1X,
                                                              anY, anX, bnY, bnX)) {
                                    matched = true;
                                    break search;
                                }
                            }

                            anX = bnX;
                            anY = bnY;
                            // Advances one point per route segment, so after the loop jj sits on
                            // the route's last point.
                            jj += 2;
                        }

                        // Skips the last point and the separator: for size 3 starting at 0, jj
                        // goes to 4 in the loop, then to 8, the start of the next route.
                        jj += 4;
                    }

                    // if a match has been found so far, then we are done
                    if (matched) {
                        return tmp;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Projects a tile's raw points through the grid using one temporary handle and returns them as
     * int pairs from MapGeometry.makePoint. Projection stops at the first point for which
     * computeIndexFlag returns -1, so all later points are dropped too; a tile without raw points
     * gives an empty Vector.
     */
    private Vector toScreenPoints(MapGrid grid, TileFeatureData segment,
            HandlePool store) {
        Vector result = new Vector();

        int[] points = segment.rawPoints;
        if (points != null) {
            // One handle of type 19 is reused for every point and released after the loop.
            short pnt = store.allocate((byte) 19);
            for (int j = 0; j < points.length; j += 2) {
                store.setSlot(points[j], points[j + 1], pnt);
                // The slot values read back after this call become the returned point.
                if (grid.computeIndexFlag(pnt, 0, navigating) == -1) {
                    // the point is outside of the grid
                    break;
                }

                result.addElement(MapGeometry.makePoint(store.getSlot(pnt, (byte) 0),
                        store.getSlot(pnt, (byte) 1)));
            }

            store.release(pnt, (byte) 19);
        }

        return result;
    }

    /**
     * Returns the screen points of the segment, extended by the points of the
     * connected segments whose ends meet it. Joined segments are removed from
     * connected.
     */
    private Vector joinSegmentPoints(MapGrid grid, TileFeatureData segment,
            Vector connected, HandlePool store) {
        // Endpoints are matched in raw coordinates, while the returned points are screen
        // coordinates.
        Vector result = toScreenPoints(grid, segment, store);

        int[] points = segment.rawPoints;
        if (points != null) {
            int headX = points[0];
            int headY = points[1];
            int tailX = points[points.length - 2];
            int tailY = points[points.length - 2 + 1];
            // Match tolerance grows with the grid flags: getFlags() returning 2 gives (1 << 2) + 8
            // = 12, so ends up to 12 units apart on each axis count as touching.
            int tolerance = (1 << grid.getFlags()) + 8;

            boolean joined = true;
            // Repeats whole passes until one joins nothing, so a chain A-B-C is built even when C
            // is checked before B. Touching endpoints of both tiles are kept, so each joint
            // appears twice.
            while (joined && connected.size() > 0) {
                joined = false;
                for (int i = connected.size() - 1; i >= 0; i--) {
                    TileFeatureData other = (TileFeatureData) connected.elementAt(i);
                    int[] otherPoints = other.rawPoints;
                    if (otherPoints == null) {
                        continue;
                    }
                    int startX = otherPoints[0];
                    int startY = otherPoints[1];
                    int endX = otherPoints[otherPoints.length - 2];
                    int endY = otherPoints[otherPoints.length - 2 + 1];

                    if (isNear(headX, startX, tolerance) && isNear(headY, startY, tolerance)) {
                        // other starts at our head: prepend it reversed
                        connected.removeElement(other);
                        Vector extra = toScreenPoints(grid, other, store);
                        for (int j = 0; j < extra.size(); j++) {
                            // Inserting each point at index 0 in forward order reverses the tile
                            // in front of the result: points p, q, r become r, q, p followed by
                            // the old head.
                            result.insertElementAt(extra.elementAt(j), 0);
                        }
                        joined = true;
                        // The head moves to the joined tile's far end.
                        headY = endY;
                        headX = endX;
                    } else if (isNear(headX, endX, tolerance) && isNear(headY, endY, tolerance)) {
                        // other ends at our head: prepend it in order
                        connected.removeElement(other);
                        Vector extra = toScreenPoints(grid, other, store);
                        for (int j = extra.size() - 1; j >= 0; j--) {
                            result.insertElementAt(extra.elementAt(j), 0);
                        }
                        joined = true;
                        headY = startY;
                        headX = startX;
                    } else if (isNear(tailX, endX, tolerance) && isNear(tailY, endY, tolerance)) {
                        // other ends at our tail: append it reversed
                        connected.removeElement(other);
                        Vector extra = toScreenPoints(grid, other, store);
                        for (int j = extra.size() - 1; j >= 0; j--) {
                            result.addElement(extra.elementAt(j));
                        }
                        joined = true;
                        // The tile was appended in reverse, so its start point is the new tail.
                        tailX = startX;
                        tailY = startY;
                    } else if (isNear(tailX, startX, tolerance) && isNear(tailY, startY, tolerance)) {
                        // other starts at our tail: append it in order
                        connected.removeElement(other);
                        Vector extra = toScreenPoints(grid, other, store);
                        for (int j = 0; j < extra.size(); j++) {
                            result.addElement(extra.elementAt(j));
                        }
                        joined = true;
                        tailX = endX;
                        tailY = endY;
                    }
                }
            }
        }

        return result;
    }

    /**
     * Inclusive test: isNear(10, 22, 12) is true and isNear(10, 23, 12) is false.
     */
    private static boolean isNear(int a,
                                           int b,
                                           int t) {
        return Math.abs(a - b) <= t;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * Builds a label with icon type 31 anchored at the given point; used for route-kind
     * placements.
     */
    private static MapLabelItem createLineLabel(int x1,
                                               int y1,
                                               String name) {
        MapLabelItem label = new MapLabelItem();
        label.iconType = 31;
        label.caption = name;
        label.setPosition(x1, y1);
        label.invalidateArea();
        return label;
    }

    /**
     * Returns the part before the last backslash when one occurs after the first character, so
     * "Main St\A1" gives "Main St". For kind 17 with no backslash or only a leading one, returns
     * the text after it, so "\A1" gives "A1"; other kinds get such names back unchanged. A null
     * segment or name gives null.
     */
    protected static String getRoadName(TileFeatureData segment) {
        if (segment != null && segment.name != null) {
            String roadName = segment.name;
            int index = roadName.lastIndexOf('\\');

            if (index > 0) {
                return roadName.substring(0, index);
            } else if (segment.getKind() == 17) {
                return roadName.substring(index + 1);
            }

            return roadName;
        }

        return null;
    }

    /**
     * Tries to fit name onto the tiles' screen polylines and inserts one label into result by
     * screen Y, returning true on success. Route-kind tiles use a segment midpoint test. Other
     * kinds clip each segment against half the text width at the screen sides, need a segment
     * flatter than 45 degrees, and mark the text box in the mask. With allowTruncation, one retry
     * is made without a short last word.
     */
    private final boolean placeLabel(Vector tiles,
                                      String name,
                                      int roadType,
                                      Vector result,
                                      MapGrid grid,
                                      int gap,
                                      boolean skipDuplicates,
                                      boolean allowTruncation) {

        while (true) {
            // With skipDuplicates false, a label in result with the same name, ignoring case,
            // stops placement.
            if (!skipDuplicates) {
                // first look for duplicates of the
                // considered road that has been
                // placed over the map
                {
                    boolean present = false;
                    for (int i = 0; i < result.size(); i++) {
                        String label = ((Feature)result.elementAt(i))
                                .getName();
                        if (label != null && label.equalsIgnoreCase(name)) {
                            present = true;
                            break;
                        }
                    }

                    if (present) {
                        return false; // ignore this
                    }
                }
            }

            // The renderer measures the text width; without one nothing can be placed.
            TextRenderer renderer = uiState.createRenderer(5);
            if (renderer == null) {
                return false;
            }

            // Route tiles take the first segment midpoint that lies more than 10 pixels inside
            // each side, below gap + 5, above screenHeight - 55 and free within 16 pixels. Such
            // labels do not mark the mask, and a route-kind name is never truncated.
            if (roadType == 17) {
                // special placing algorithm for routes
                for (int i = 0; i < tiles.size(); i++) {
                    TileFeatureData segment = (TileFeatureData) tiles.elementAt(i);

                    // grab segment points
                    Vector points = toScreenPoints(grid, segment, mapData);
                    int[] p0, p1;
                    for (int j = 0; j < points.size() - 1; j++) {
                        p0 = (int[]) points.elementAt(j);
                        p1 = (int[]) points.elementAt(j + 1);

                        // place the label at the middle of the segment
                        final int midX = (p0[0] + p1[0]) >> 1;
                        final int midY = (p0[1] + p1[1]) >> 1;

                        if (midX > 10 && midX < screenWidth - 10 && midY > gap + 5
                                && midY < screenHeight - 55
                                && !collisionGrid.isMarkedAround(midX, midY, 16)) { // visible
                                                                     // MapGrid edges
                            insertByRank(result, createLineLabel(midX, midY, name));
                            return true;
                        }
                    }
                }
                break;
            }

            int tileCount = tiles.size();
            if (tileCount == 0) {
                return false;
            }

            // for each segment, compute the intersections with the edges of
            // the visible MapGrid and place the label where it fits
            int textWidth = renderer.stringWidth(name) + 20; // +10 for each
                                                     // end
            final int left = 10; // screenLeft
            final int right = screenWidth - 10; // screenRight
            final int top = 25; // screenTop
            // Labels must sit above 80 percent of the screen height: a 320-pixel screen gives (320
            // << 4) / 20 = 256.
            final int maxY = (screenHeight << 4) / 20; // maxy
            // Half of the padded width, the string width plus 20; segment ends closer than this to
            // a side trigger the clipping cases below.
            final int textWidth2 = textWidth >> 1; // half of the text width

            // Tiles are tried in list order, so the first tile gets the first chance at a
            // position.
            for (int i = 0; i < tileCount; i++) {
                final TileFeatureData segment = (TileFeatureData) tiles.elementAt(i);
                final Vector points = toScreenPoints(grid, segment, mapData);
                if (points == null || points.size() == 0) {
                    continue;
                }

                int[] prevPoint = (int[]) points.elementAt(points.size() - 1);

                // for each segment, clip it; if a valid clip is found,
                // compute start and end positions
                for (int j0 = 0; j0 < points.size() - 1; j0++) {
                    int[] t0 = (int[]) points.elementAt(j0);
                    int[] t1 = (int[]) points.elementAt(j0 + 1);

                    int t0X = t0[0];
                    int t0Y = t0[1];
                    int t1X = t1[0];
                    int t1Y = t1[1];

                    // handle the various cases
                    int xPos = (t0X + t1X) >> 1;
                    int yPos = (t0Y + t1Y) >> 1;
                    // A left-to-right segment starting within half a text width of the left side
                    // gets its anchor at the segment middle or at the middle of its on-screen
                    // part. Failing both, it goes exactly half a text width in, with y
                    // interpolated on the segment.
                    if (t1X > t0X) { // going left-to-right
                        if (t0X < textWidth2) {
                            if (t1X <= textWidth2) { // completely outside
                                continue;
                            }

                            // there will be a clip
                            if (t0X >= 0
                                    && t1X - t0X > textWidth) {
                                // place on middle
                                xPos = (t0X + t1X) >> 1;
                            } else if (t0X < 0 && t1X > textWidth) {
                                // Middle of the part between x = 0 and t1X.
                                xPos = t1X >> 1;
                            } else {
                                // place just on the border
                                xPos = textWidth2;
                            }

                            // Interpolates y at xPos: t0 = (-40, 100), t1 = (200, 220) and text
                            // width 120 give xPos = 100 and yPos = (100 - 200) * (100 - 220) /
                            // (-40 - 200) + 220 = 170.
                            yPos = (xPos - t1X) * (t0Y - t1Y) / (t0X - t1X) + t1Y;
                        } else if (t1X + textWidth2 > screenWidth) {
                            // When even the start is within half a text width of the right side,
                            // break abandons this tile's remaining segments, not just this one.
                            if (t0X + textWidth2 >= screenWidth) {
                                break;
                            }

                            // there will be a clip
                            if (t1X <= screenWidth
                                    && t1X - t0X > textWidth) {
                                // place on middle
                                xPos = (t0X + t1X) >> 1;
                            } else if (t1X > screenWidth
                                    && screenWidth - t0X > textWidth) {
                                // Precedence makes this (screenWidth + t0X) >> 1, the middle of
                                // the on-screen part.
                                xPos = (screenWidth) + t0X >> 1;
                            } else {
                                // Moves the anchor half of the leftover room right of t0X:
                                // screenWidth 240, t0X 150 and textWidth2 40 give offset 25 and
                                // xPos 175 when t1X exceeds 175; otherwise the midpoint stays.
                                final int offset = (((screenWidth) - t0X) - textWidth2) >> 1;
                                if (offset + t0X < t1X) {
                                    xPos = offset + t0X;
                                }
                            }

                            yPos = (xPos - t0X) * (t1Y - t0Y) / (t1X - t0X) + t0Y;
                        }
                    } else if (t1X < t0X) { // going right-to-left
                        // A right-to-left segment starting within half a text width of the right
                        // side mirrors the left-side case with ends swapped. It falls back to
                        // screenWidth - textWidth2 when neither middle fits.
                        if (t0X + textWidth2 > screenWidth) {
                            if (t1X + textWidth2 >= screenWidth) { // completely outside
                                continue;
                            }

                            // there will be a clip
                            if (t0X <= screenWidth
                                    && t0X - t1X > textWidth) {
                                // place on middle
                                xPos = (t1X + t0X) >> 1;
                            } else if (t0X > screenWidth
                                    && screenWidth - t1X > textWidth) {
                                xPos = (screenWidth + t1X) >> 1;
                            } else {
                                // place just on the border
                                xPos = (screenWidth) - textWidth2;
                            }

                            yPos = (xPos - t1X) * (t0Y - t1Y) / (t0X - t1X) + t1Y;
                        } else if (t1X < textWidth2) {
                            // If the start is also near the left side, the tile's remaining
                            // segments are abandoned.
                            if (t0X <= textWidth2) {
                                break;
                            }

                            // Otherwise the anchor is the segment start itself, without
                            // interpolation.
                            xPos = t0X;
                            yPos = t0Y;
                        }
                    }

                    // Accepts the anchor only inside the margins and when the box textWidth wide
                    // and 50 high above it is free. The same box is marked after placing, so later
                    // labels avoid it.
                    if (xPos > left && xPos < right && yPos > top && yPos < maxY
                            && !collisionGrid.isMarked(xPos
                                    - (textWidth >> 1), yPos - 50, textWidth, 50)) {
                        // Vertical segments keep the midpoint anchor but always fail this test,
                        // since their x difference is 0.
                        if (Math.abs(t0Y - t1Y) < Math.abs(t0X - t1X)) {
                            // only place when the segment is closer to
                            // horizontal than to vertical
                            LayerType label = new LayerType();
                            label.caption = name;

                            // create handle
                            short[] c = {
                                mapData.allocate(label.getType())
                            };
                            // The label's single coordinate handle holds the anchor, and
                            // insertByRank reads its slot 1 as the sort key.
                            mapData.setSlot(xPos, yPos, c[0]);

                            // assign coords
                            label.setCoordinates(c);
                            insertByRank(result, label);

                            // mark the occupancy with the text dimensions,
                            // approx two lines high
                            collisionGrid.markArea(xPos - textWidth / 2, yPos - 50,
                                            textWidth, 50);
                            return true;
                        }
                    }
                }
            }

            // Without truncation, or after the one retry, the search ends with false.
            if (!allowTruncation) {
                break;
            }

            // if no suitable place found, drop the last word of the name
            // (at most 5 chars) and repeat once
            int space = name.lastIndexOf(' ');
            // Only a trailing word of at most four characters is dropped: "Elm Road" (space at 3,
            // length 8) retries as "Elm", while "Elm Street" (space at 3, length 10) stops. A name
            // with no space, or whose only space is its first character, is never shortened.
            if (space <= 0 || space < name.length() - 5) {
                break;
            }

            name = name.substring(0, space).trim();
            // Clearing the flag makes this the last pass; the duplicate check then runs again with
            // the shorter name.
            allowTruncation = false;
        } // while

        return false;
    }

    /**
     * Maps the lower-cased names of the current route edges to their original text; callers use it
     * as the set of names not to label, and nextLabels adds each name it places.
     */
    private final Hashtable displayed() {
        Hashtable labeledStreets = new Hashtable();

        RouteEdge r;
        for (int i = 0; i < routes.size(); i++) {
            r = (RouteEdge)routes.elementAt(i);
            if (r.getSegmentName() != null) {
                labeledStreets.put(r.getSegmentName().toLowerCase(),
                        r.getSegmentName());
            }
        }

        return labeledStreets;
    }

    /**
     * Fill up the current's room with labels
     * 
     * @param grid
     * @return
     */
    private Vector compute(MapGrid grid) {
        // Non-navigating path: for kinds 16, 14 and 13 in that order, pulls same-named tile groups
        // crossing a route and joins each group into one polyline for labelPlacer. It moves to the
        // next kind after the first success. It stops after 25 passes in total or when no pending
        // tiles remain, resetting before it returns.
        Vector result = new Vector();
        if (!initialized) {
            return result;
        }

        int j = 0;
        Hashtable labeledStreets = displayed();

        if (streetName != null) {
            // The model's own street is taken out of the skip set, so it can still be labeled even
            // when a route carries its name.
            labeledStreets.remove(streetName);
        }

        // rebuild
        buildRoutePoints();

        Vector connected = new Vector();
        TileFeatureData tile;

        // place all types of tiles
        // but NOT routes
        for (int i = 17; i >= 13; i--) {
            // do not place routes here
            if (i == 15 || i == 17) {
                continue;
            }

            while (true) {
                // Every pass counts toward maxAttempts, including retries and skipped names.
                j ++;
                connected.removeAllElements();
                tile = findCrossingSegment(pendingSegments, i, connected, mapData,
                                          grid); // filter out
                placed: {
                    // A non-crossing group leaves connected filled and is dropped; the next call
                    // pulls another name.
                    if (tile == null) {
                        if (connected.size() != 0) {
                            // keep trying
                            continue;
                        }
                    } else {
                        String name = getRoadName(tile);
                        // getRoadName cannot return null here, because findCrossingSegment only
                        // returns tiles whose name is non-null.
                        if (labeledStreets.containsKey(name.toLowerCase())) {
                            // it has either been labeled or previously labeled
                            continue;
                        }

                        int kind = tile.getKind();
                        if (kind == 17) {
                            connected.removeElement(tile);
                            Vector points = joinSegmentPoints(grid, tile, connected, mapData);
                            for (int i2 = 0; i2 < points.size()-1; i2++) {
                                int[] t0 = (int[]) points.elementAt(i2);
                                int[] t1 = (int[]) points.elementAt(i2+1);

                                // place the label at the middle of the segment
                                final int midX = (t0[0] + t1[0]) >> 1;
                                final int midY = (t0[1] + t1[1]) >> 1;

                                if (midX > 10 && midX < screenWidth - 10 &&
                                    midY > 10 && midY < screenHeight - 25 &&
                                    !collisionGrid.isMarkedAround(midX, midY, 16)) { // visible MapGrid edges
                                    result.addElement(createLineLabel(midX, midY, name));
                                    break;
                                }
                            }
                        } else {
                            // The crossing tile is the base polyline, and same-named neighbours
                            // are attached at its ends.
                            connected.removeElement(tile);
                            Vector points = joinSegmentPoints(grid, tile, connected, mapData);

                            Vector v = labelPlacer.placeLabel(name, name,
                                    points, tile.getKind(), true, uiState,
                                    collisionGrid, mapData);

                            // A non-null result ends this kind: control leaves the labeled block
                            // for the check below.
                            if (v != null) {
                                for (int i3 = 0; i3 < v.size(); i3++) {
                                    result.addElement(v.elementAt(i3));
                                }
                                break placed;
                            }
                        }

                        // A failed placement retries the same kind while tiles and attempts
                        // remain; otherwise the check below ends the call.
                        if (pendingSegments.size() != 0 && j < maxAttempts) {
                            continue;
                        }
                    }
                }

                // Reached after a success, a failed last attempt or an exhausted kind. With tiles
                // and attempts left it moves to the next kind; otherwise it resets and returns
                // what was placed.
                if (pendingSegments.size() != 0 && j < maxAttempts) {
                    // go on with the next type
                    break;
                }

                // done
                reset();
                return result;
            }
        }

        // done
        reset();
        return result;
    }

    /**
     * In navigation mode, projects each route onto the viewport and marks 12-by-12 cells every 6
     * pixels along its lines in the mask. Routes with no on-screen sample are dropped. It then
     * rebuilds routePoints from the remaining routes, using the converted values from before
     * projection, with a MIN_VALUE pair after each route.
     */
    private void buildRoutePoints() {
        int[] tmp = pointBuffer; // shortcut

        if (collisionGrid != null) {
            // re-plot the routes
            final int gridSize = 6; // step and half size of the marked cells
            // previous point in screen coordinates
            int endX = Integer.MIN_VALUE; // undefined
            int endY = Integer.MIN_VALUE;
            
            // Walks backwards so removeElementAt does not disturb indexes still to visit.
            for (int i = routes.size()-1; i >= 0 && navigating; i--) {
                RouteEdge r = (RouteEdge)routes.elementAt(i);
                // Each route starts with no previous point, so no line joins one route's end to
                // the next route's start.
                endX = Integer.MIN_VALUE;
                endY = Integer.MIN_VALUE;
                boolean intersects = false; // whether the route segment
                                                       // currently being tested
                                                       // is on screen
                for (int j = 0; j < r.getSize(); j++) {
                    tmp[0] = MapScaleUtil.levelIndexOf(r.getX(j));
                    tmp[1] = MapScaleUtil.toMapUnits(r.getY(j));

                    // find the MapGrid coordinates of this point
                    int pointX;
                    int pointY;
                    // tmp holds a single point (length 2 >> 1 = 1); when findSegment succeeds, the
                    // values left in tmp divided by 100 serve as screen coordinates.
                    if (-1 != viewport.findSegment(tmp, 0,
                            100,
                            tmp.length >> 1, navigating)) {

                        pointX = (tmp[0] / 100);
                        pointY = (tmp[1] / 100);

                        // A line is drawn only from a defined previous point to a different
                        // current point.
                        if (endX != Integer.MIN_VALUE
                                && endY != Integer.MIN_VALUE
                                && (endX != pointX || endY != pointY)) {
                            // Steps along the longer axis so samples are at most 6 pixels apart on
                            // it: from (0, 0) to (30, 12) the samples are x = 0, 6, 12, 18, 24
                            // with y = 0, 2, 4, 7, 9.
                            if (Math.abs(pointX - endX) > Math.abs(pointY - endY)) {
                                // iterate along x
                                int lowX = (pointX < endX) ? pointX : endX;
                                int lowY = (pointX < endX) ? pointY : endY;
                                int highX = (pointX > endX) ? pointX : endX;
                                int highY = (pointX > endX) ? pointY : endY;

                                // The far end is excluded, since it starts the next line.
                                for (int x = lowX; x < highX; x += gridSize) {
                                    int y = (x - lowX) * (highY - lowY) / (highX - lowX) + lowY;

                                    if (!intersects && isOnScreen(x, y)) {
                                        if (!navigating) {
                                            continue;
                                        }
                                        intersects = true;
                                    }

                                    // Samples with y of 20 or less are not marked, matching the
                                    // top band isOnScreen excludes.
                                    if (navigating && y > 20) {
                                        collisionGrid.markArea(x - gridSize, y
                                                - gridSize, gridSize + gridSize,
                                                gridSize + gridSize);
                                    }
                                }
                            } else {
                                // iterate along y
                                int lowX = (pointY < endY) ? pointX : endX;
                                int lowY = (pointY < endY) ? pointY : endY;
                                int highX = (pointY >= endY) ? pointX : endX;
                                int highY = (pointY >= endY) ? pointY : endY;

                                for (int y = lowY; y < highY; y += gridSize) {
                                    int x = (y - lowY) * (highX - lowX) / (highY - lowY) + lowX;

                                    if (!intersects && isOnScreen(x, y)) {
                                        if (!navigating) {
                                            continue;
                                        }
                                        intersects = true;
                                    }

                                    if (navigating && y > 20) {
                                        collisionGrid.markArea(x - 6, y - 6, 12, 12);
                                    }
                                }
                            }
                        }
                    } else {
                        // the point is not on the grid; make it undefined
                        pointX = Integer.MIN_VALUE;
                        // An off-grid point breaks the line, so no segment is drawn into or out of
                        // it.
                        pointY = Integer.MIN_VALUE;
                    }

                    // move the previous point endX and endY to the
                    // current position
                    endX = pointX;
                    endY = pointY;
                }

                // A route without an on-screen sample, such as one with a single point, is also
                // left out of routePoints and displayed().
                if (!intersects) {
                    // remove it for good
                    routes.removeElementAt(i);
                }
            } // for each route
        }

        int count = 0;
        for (int i = 0; i < routes.size(); i++) {
            count += ((RouteEdge)routes.elementAt(i)).getSize();
        }

        // Two ints per point plus a separator pair per route: routes of 3 and 2 points give 2 * 5
        // + 2 * 2 = 14 ints.
        routePoints = new int[(count << 1)
                + (routes.size() << 1)];
        int pos = 0;
        for (int i = 0; i < routes.size(); i++) {
            RouteEdge r2 = (RouteEdge)routes.elementAt(i);
            for (int j = 0; j < r2.getSize(); j++) {
                // Stored in the converted units, not the projected screen pixels.
                routePoints[pos] = MapScaleUtil.levelIndexOf(r2.getX(j));
                routePoints[pos + 1] = MapScaleUtil.toMapUnits(r2.getY(j));
                pos += 2;
            }

            // add separators
            routePoints[pos] = Integer.MIN_VALUE;
            routePoints[pos + 1] = Integer.MIN_VALUE;
            pos += 2;
        }

    }

    /**
     * @param x
     * @param y
     * @return
     */
    private boolean isOnScreen(int x, int y) {
        // Exclusive bounds inside the mask, leaving out a 20-pixel top band and a 15-pixel bottom
        // band.
        return x > 0 && y > 20 && x < collisionGrid.width
                && y < collisionGrid.height - 15;
    }

    /**
     * Ends the instance's single placement pass. Lists and route names become null and initialized
     * false, so the add methods and markBounds turn into no-ops and a later nextLabels returns an
     * empty Vector.
     */
    private void reset() {
        firstRouteName = null;
        secondRouteName = null;
        routes = pendingSegments = null;
        streetName = null;

        routes = prioritySegments = null;

        initialized = false;
    }

    /**
     * Inserts the feature into v, ordered by rank.
     * 
     * @param v
     * @param feature
     */
    private final void insertByRank(Vector v, Feature feature) {
        // Rank is the screen Y: getScreenY for features of pixel size 15, otherwise slot 1 of the
        // first coordinate handle. The feature goes before the first element of strictly greater
        // rank, so equal ranks keep insertion order. With ranks 40 and 80 present, 60 lands at
        // index 1 and another 80 at the end.
        int rank = (feature.getPixelSize() == 15) ? (((FeatureVisual)feature)
                .getScreenY())
                : mapData.getSlot(feature.getCoordinates()[0], (byte) 1)
                ;
        for (int i = 0; i < v.size(); i++) {
            Feature r = (Feature) v.elementAt(i);
            int rank2 = (r.getPixelSize() == 15) ? (((FeatureVisual)r)
                    .getScreenY())
                    : mapData.getSlot(r.getCoordinates()[0], (byte) 1)
                    ;
            if (rank < rank2) {
                // found the place to insert
                v.insertElementAt(feature, i);
                return;
            }
        }

        v.addElement(feature);
    }

    /**
     * Computes the street labels to display on the given grid.
     * 
     * @param grid The displayed grid
     * @return a Vector holding the labels
     */
    public final Vector nextLabels(MapGrid grid) {
        // Non-navigating maps use compute; the rest of the method is the navigation path.
        if (!navigating) {
            return compute(grid);
        }

        if (!initialized) {
            return new Vector(); // blank
        }

        // Without a renderer of type 1 this returns before touching the lists, so initialized
        // stays true.
        if (uiState.createRenderer(1) == null) {
            return new Vector(); // blank
        }

        Vector result = new Vector();

        // first place the priority label
        int count = 0;
        // The priority label is placed before buildRoutePoints marks the routes, so route cells
        // cannot block it; all priority tiles serve as geometry, named after the first.
        if (prioritySegments.size() > 0) {
            // place only the first element
            TileFeatureData segment = (TileFeatureData) prioritySegments
                    .firstElement();
            String name = getRoadName(segment);
            if (placeLabelDefault(prioritySegments, name, segment.getKind(),
                    result, grid, labelGap, true)) {
                count++;
            }
        }

        Vector connected;
        int k = 0;

        // rebuild
        buildRoutePoints();

        // filter out displayed labels
        Hashtable labeledStreets = displayed();
        // Backwards loop so removals keep the indexes still to visit valid; tiles named like a
        // route are dropped before any search.
        for (int i = pendingSegments.size() - 1; i >= 0; i--) {
            if (labeledStreets.containsKey(((TileFeatureData) pendingSegments
                    .elementAt(i)).getName().toLowerCase())) {
                pendingSegments.removeElementAt(i);
            }
        }

        final long t1 = System.currentTimeMillis();

        // Kinds 16, 14 and 13 are searched in that order; the checks for 15 and 17 keep those
        // kinds out, and 11 lies outside the range.
        for (int i = 17; i >= 13; i--) {
            // these types are not placed
            if (i == 15 || i == 11 || i == 17) {
                continue;
            }

            connected = new Vector();
            while (true) {
                connected.removeAllElements();
                TileFeatureData tile = findCrossingSegment(pendingSegments,
                        i, connected, mapData, grid); // filter out

                // A group crossing no route is discarded and the next one tried; an exhausted kind
                // falls through to the break.
                if (tile == null) {
                    if (connected.size() != 0) {
                        // retry
                        continue;
                    }
                } else {
                    // k counts crossing tiles found, whether or not they end up labeled.
                    k++;
                    String name = getRoadName(tile);
                    if (labeledStreets.containsKey(name.toLowerCase())) {
                        // it has either been labeled or previously labeled
                        continue;
                    }

                    // place it
                    // put the tile first so that it is used as the reference
                    connected.removeElement(tile);
                    connected.insertElementAt(tile, 0);

                    // placeLabel skips its duplicate check here; labeledStreets stops a name from
                    // being labeled twice instead.
                    if (placeLabelDefault(connected, name, i, result,
                            grid, labelGap, true)) {
                        count++;

                        // declare it as placed
                        labeledStreets.put(name.toLowerCase(), name);
                    }

                    // Leaves this kind once 25 crossing tiles have been seen or 7 labels placed.
                    if (k < maxAttempts && count < maxLabels) {
                        continue;
                    }
                }
                break;
            }
            // The same limits, or an empty pending list, end the whole search; otherwise the next
            // kind is tried.
            if (pendingSegments.size() == 0 || k >= maxAttempts
                    || count >= maxLabels) {
                break;
            }
        } // for each types

        // Ends this instance's pass, so later calls return empty results.
        reset();

        return result;
    }

    /**
     * Mark an area to prevent placing future labels within this area. This
     * method should be called to guide the algorithm to place labels in the
     * visible map MapGrid spaces.
     * 
     * @param area A FeatureCollection
     */
    public final void markBounds(FeatureCollection area) {
        // Ignored outside navigation mode and after reset. The marked rectangle is x =
        // getStartIndex, y = getOrder, width = getEndIndex - getStartIndex, height = getLevel -
        // getOrder.
        if (!initialized || !navigating) {
            return;
        }

        collisionGrid.markArea(area.getStartIndex(), area.getOrder(),
                area.getEndIndex() - area.getStartIndex(),
                area.getLevel() - area.getOrder());
    }

    /**
     * Routes added after reset are ignored; routes feed both the crossing search and the set of
     * names to skip.
     */
    public final void addRoute(RouteEdge route) {
        if (initialized) {
            routes.addElement(route);
        }
    }

    /**
     * Places a label for the given segments. Truncating the name is allowed
     * when the occupancy grid is not wider than it is high.
     * 
     * @param segments A list of segments (TileFeatureData) that will be used for
     *            placement.
     * @param name To be displayed
     * @param roadType the feature kind of the road
     * @param result A Vector holding the placed features
     * @param grid The {@link MapGrid} used to display the map
     * @param gap The minimum vertical offset used when placing route labels
     * @param skipDuplicates Whether to skip the check for a label with the
     *            same name in the result Vector
     * @return true if the name has been placed; false otherwise
     */
    public final boolean placeLabelDefault(Vector segments,
                                            String name,
                                            int roadType,
                                            Vector result,
                                            MapGrid grid,
                                            int gap,
                                            boolean skipDuplicates) {
        // A 240 by 320 mask allows truncation; a 320 by 240 mask does not.
        return placeLabel(segments, name, roadType, result, grid,
                gap, skipDuplicates,
                (collisionGrid == null) ? true : collisionGrid.width <= collisionGrid.height);
    }

    /**
     * Queues a road tile that has an initialized instance, a non-empty name and a kind other than
     * 11 or 15. Ramps and tiles matching the route names are skipped. In navigation mode, tiles
     * matching streetName go to prioritySegments and all others to pendingSegments.
     */
    public final void addRoadSegment(TileFeatureData tile) {
        if (initialized && !isEmpty(tile.name)
                && tile.getKind() != 11 
                && tile.getKind() != 15) {
            // first get only the road portion

            String label = tile.name.toLowerCase();
            // Cuts at the first backslash, while getRoadName cuts at the last one.
            int index = label.indexOf('\\');
            if (index != -1) {
                label = label.substring(0, index);
            }

            if (label.equals(rampName)) {
                // ramp
                // don't handle
                return;
            }

            // && binds tighter than ||, so any of three matches skips the tile. The label may
            // start or end with firstRouteName or with secondRouteName, or secondRouteName may
            // start or end with the label. With secondRouteName "a1", both "a1 north" and "a" are
            // skipped.
            if (!isEmpty(firstRouteName)
                    && (label.startsWith(firstRouteName) || label
                            .endsWith(firstRouteName))
                    ||
                    !isEmpty(secondRouteName)
                    && (label.startsWith(secondRouteName) || label
                            .endsWith(secondRouteName)) ||
                    secondRouteName != null && !isEmpty(label)
                            && (secondRouteName.startsWith(label) || secondRouteName
                                    .endsWith(label))) {
                // ignore this road segment
                return;
            } else if (navigating && !isEmpty(streetName)
                    && (label.startsWith(streetName) || label.endsWith(streetName))) {
                // A prefix or suffix match counts, so "main st north" matches the street "main
                // st".
                prioritySegments.addElement(tile);
            } else {
                pendingSegments.addElement(tile);
            }
        }
    }

} // end class
