/*
 * Draws a route on the map in two separate passes inside draw. The first pass draws the route
 * line. Its points come from the route segments that overlap the padded screen, and points where
 * the path runs almost straight are thinned out. The second pass draws, for the selected segment,
 * a filled arrow polygon that follows the road into and out of the next maneuver. Route points
 * store the coordinate that feeds TileMath.mercatorToLatitude and viewport.toMapY first, and each
 * pass swaps the pair into x, y order just before drawing. selectStep and focusStep write
 * selectedIndex, which the next draw reads to decide whether and where to draw the arrow, and
 * focusStep animates across the segments between the old and new selection. The static pointBuffer
 * and pairBuffer are scratch arrays shared by all instances, so a result of buildOutline stays
 * valid only until buildOutline runs again.
 */
package com.fenvovel.sdk.impl.map.decoration;

import com.fenvovel.framework.data.BitOps;
import com.fenvovel.framework.util.GeoMath;
import com.fenvovel.sdk.api.map.MapEngine;
import com.fenvovel.sdk.framework.map.CanvasPainter;
import com.fenvovel.sdk.framework.map.MapLifecycle;
import com.fenvovel.sdk.framework.map.PathRenderer;
import com.fenvovel.sdk.framework.map.Viewport;
import com.fenvovel.sdk.framework.map.decoration.AbstractDecoration;
import com.fenvovel.sdk.framework.map.decoration.ConfigurableDecoration;
import com.fenvovel.sdk.framework.route.RouteCursor;
import com.fenvovel.sdk.framework.route.RouteLinkList;
import com.fenvovel.sdk.framework.route.RouteLinkView;
import com.fenvovel.sdk.impl.map.TileMath;
import com.fenvovel.sdk.impl.map.TileKeyCalculator;
import com.fenvovel.sdk.impl.map.animation.RouteAnimator;

import java.util.Vector;

/**
 * Draws the route line and the maneuver arrow of the selected route segment.
 */
public class RouteDecoration extends AbstractDecoration implements ConfigurableDecoration{

    /**
     * Indexed by viewport.getZoom() in draw, so it covers zoom values 0 to 17; every entry is 11,
     * so the route line keeps the same width at each of those zooms.
     */
    private static int lineWidthByLevel[] = {
            11, 11, 11, 11, 11, 11,
            11, 11, 11, 11, 11, 11,
            11, 11, 11, 11, 11, 11
    };

    /**
     * Starting value of lineStyle, kept until setColor replaces it.
     */
    private static int defaultLineStyle = -1437902594;

    /**
     * Equal to lineColor, so draw takes the fill-only branch; a different value makes draw first
     * stroke the arrow outline in this colour and then fill it with lineColor.
     */
    protected static int casingColor = 0xffd801ff;

    /**
     * Fill colour of the arrow polygon; the route line uses lineStyle instead.
     */
    protected static int lineColor = 0xffd801ff;

    /**
     * Indexed by the level from mapView.getHeight(), not by the viewport zoom: it sets the arrow
     * head length, the half width of the arrow trail, and, together with scaleDistances, the
     * sideways shift used at an exit junction.
     */
    private static int[] arrowSizes = {
            20, 14, 10, 8, 6, 6,
            6, 6, 6, 6, 6, 6,
            6, 6, 6, 6, 6, 6,
            6, 6, 6
    };

    /**
     * Highest zoom level at which the maneuver arrow is drawn.
     */
    private static int maxZoomLevel = 3;

    /**
     * Length in route units of the approach kept before the junction, shifted left by the level:
     * level 2 gives 20 << 2 = 80. Only levels 0 to 4 read it, since above level 4 draw leaves
     * arrowData null.
     */
    private static int[] startWidths = {
            40, 30, 20, 15, 10, 8,
            8, 8, 8, 8, 8, 8,
            8, 8, 8, 8, 8, 8,
            8, 8, 8, 8, 8, 8
    };

    /**
     * Length kept after the junction, scaled the same way: level 1 gives 32 << 1 = 64. Collecting
     * exit links also stops once their summed getLinkWidth passes this value.
     */
    private static int[] extendWidths = {
            42, 32, 21, 16, 11, 8,
            8, 8, 8, 8, 8, 8,
            8, 8, 8, 8, 8, 8,
            8, 8, 8, 8, 8, 8
    };

    /**
     * Replaces both startWidths and extendWidths when the selected segment's getLevel() is 4:
     * level 3 gives 9 << 3 = 72 for both.
     */
    private static int[] branchWidths = {
            35, 26, 17, 9, 6, 6,
            6, 6, 6, 6, 6, 6,
            6, 6, 6, 6, 6, 6,
            6, 6, 6, 6, 6
    };

    /**
     * Passed as the width argument of fillPolygon and strokePolygon for the arrow, indexed by the
     * same level as arrowSizes.
     */
    private static int[] outlineWidths = {
            6, 4, 2, 1, 1, 1,
            1, 1, 1, 1, 1, 1,
            1, 1, 1, 1, 1, 1,
            1, 1, 1, 1, 1
    };

    /**
     * Indexed by the level capped at 4. Times arrowSizes over 100 it gives a length whose half is
     * the sideways shift of both roads at an exit junction: level 1 gives 400 * 14 / 100 = 56, so
     * each road moves by 28.
     */
    private static int[] scaleDistances = {
            200, 400, 700, 1400, 3200
    };

    /**
     * Outline points of the arrow, grown on demand.
     */
    private static int[] pointBuffer = new int[30];

    /**
     * Intersection point of two outline segments.
     */
    private static int[] pairBuffer = new int[2];

    /**
     * Each draw replaces this with one two-int point per point returned by computeBounds; it holds
     * the points before thinning.
     */
    private int[][] polyline = new int[10][];

    /**
     * -2 means nothing was ever selected; selectStep and focusStep store only -1 or higher.
     */
    private int selectedIndex = -2;

    /**
     * computeTileKeys refreshes it at the start of each draw, using the viewport and the map
     * level.
     */
    private TileKeyCalculator lineTester = new TileKeyCalculator();

    /**
     * The route line's colour: set through setColor and passed to drawPolyline.
     */
    private int lineStyle = defaultLineStyle;

    /**
     * Read by draw, setRotation and both selection methods; index i of getLinkAt names one route
     * segment, which holds links, and each link holds nodes.
     */
    protected RouteCursor route;

    /**
     * Supplies the level (getHeight), the following state, centring, layers and animation that the
     * decoration uses.
     */
    protected MapEngine mapView;

    /**
     * Only focusStep uses this field, handing it to RouteAnimator; the viewport parameter of draw
     * hides it inside that method.
     */
    private MapLifecycle viewport;

    /**
     * Stores the route and map as given and sets enabled, so the decoration draws from the first
     * frame.
     */
    public RouteDecoration( MapEngine mapView, MapLifecycle fobj, RouteCursor route) {
        super( mapView);
        this.route = route;
        this.mapView = mapView;
        this.enabled = true;
        viewport = fobj;
    }
    
    /**
     * Collects the points of the links into result until the accumulated length reaches width,
     * and converts the collected points.
     *
     * @return the accumulated length
     */
    private static int trimPolyline( final Vector linkList, Vector result, int width, int length,
            boolean forward) {
        int cnt = 0;
        // Only the points appended from offset onward are converted at the end, so points already
        // in result keep their units.
        int offset = result.size();
        for (int j = 0; j < linkList.size(); j++) {
            RouteLinkView link = (RouteLinkView)linkList.elementAt(j);
            if (link == null || link.getNodeCount() < 2)
                continue;
            // Holds this link's points in walk order, so each step can be measured from the point
            // just before it.
            int[] linkPoint = new int[link.getNodeCount() << 1];
            // cnt restarts for every link, so the gap from one link's last node to the next link's
            // first node never adds to length.
            int index = cnt = 0;
            // forward walks the nodes first to last, otherwise last to first; draw uses the
            // backward walk to go back from the junction along the approach.
            index = (forward) ? 0 : link.getNodeCount() - 1;
            while ((forward && index < link.getNodeCount()) || (!forward && index >= 0)) {
                int currLon = link.getNodeCountAt(index);
                int currLat = link.getLinkWidthAt(index);
                linkPoint[(cnt << 1)] = currLon;
                linkPoint[(cnt << 1) + 1] = currLat;
                if (cnt > 0) {
                    int prevLon = linkPoint[((cnt - 1) << 1)];
                    int prevLat = linkPoint[((cnt - 1) << 1) + 1];
                    int dist = GeoMath.hypot(prevLon - currLon, prevLat - currLat);
                    // When a step would pass width, a point is placed on the step at the remaining
                    // distance and the walk ends. Example: width 100, length 0, nodes (0,0),
                    // (0,60), (0,120). If hypot gives 60 per step, the first step leaves length
                    // 60, and the second would reach 120, so the point (0, 60 + 60 * 40 / 60) =
                    // (0,100) is added and length becomes 100.
                    if (length + dist > width) {
                        result.addElement(new int[] {
                                prevLon + (currLon - prevLon) * (width - length) / dist,
                                prevLat + (currLat - prevLat) * (width - length) / dist
                        });
                        length = width;
                        break;
                    }
                    length += dist;
                }
                result.addElement(new int[] {
                        currLon, currLat
                });
                if (forward)
                    index++;
                else
                    index--;
                cnt++;
            }
            // Once the target is met no further links are read; if the links run out first, the
            // returned length stays below width.
            if (length >= width)
                break;
        }
        if (forward) {
            for (int i = 0; i < result.size(); i++) {
                int coor[] = (int[])result.elementAt(i);
            }
        }
        // Converts the new points to the display units that draw later turns into map pixels with
        // viewport.toMapX and toMapY.
        for (int i = offset; i < result.size(); i++) {
            int[] coor = (int[])result.elementAt(i);
            coor[0] = TileMath.mercatorToLatitude(coor[0]);
            coor[1] = TileMath.degreesToPixel(coor[1]);
        }
        return length;
    }

    /**
     * Builds the outline polygon of the arrow trail into pointBuffer.
     *
     * @return the number of points in pointBuffer, or -1 if the polyline is too short
     */
    private static int buildOutline(final int polyline[], final int size, int width,
            final int arrowShape[]) {
        if (size <= 1)
            return -1;
        int arrowRecord = -1;
        // end counts ints at two per point, so the last point starts at index end - 2.
        int end = size << 1;
        int count = 0;
        int arrowStart = -1;
        int increment = 2;
        // The forward walk offsets each segment to one side. At the last point the head is
        // inserted and increment becomes -2. Walking back with the same offset formula then lands
        // on the other side, and the loop ends when i returns to 0. The result is a ring: one
        // edge, the head, then the opposite edge.
        for (int i = 0; (increment == 2 && i <= end - 2) || (increment == -2 && i > 0); i += increment) {
            if (i == end - 2) {
                // The head needs room for three points and each later segment for two; both cases
                // grow the shared buffer by 30 ints and copy the old contents.
                if (((count + 3) << 1) > pointBuffer.length) {
                    int[] tmp = new int[pointBuffer.length + 30];
                    System.arraycopy(pointBuffer, 0, tmp, 0, pointBuffer.length);
                    pointBuffer = tmp;
                }
                // The head points go in as arrowShape[2..3], [0..1] and [4..5], which with the way
                // draw fills poffs is side, tip, side. arrowRecord is the index of the head's last
                // int and, with arrowStart, marks the block that the join step leaves alone.
                arrowStart = count << 1;
                pointBuffer[arrowStart] = arrowShape[2];
                pointBuffer[arrowStart + 1] = arrowShape[3];
                pointBuffer[arrowStart + 2] = arrowShape[0];
                pointBuffer[arrowStart + 3] = arrowShape[1];
                pointBuffer[arrowStart + 4] = arrowShape[4];
                pointBuffer[arrowStart + 5] = arrowShape[5];
                arrowRecord = arrowStart + 5;
                // count is kept in points, not ints, and the cast to short wraps any count above
                // 32767.
                count = (short)(count + 3);
                increment = -2;
            }
            int prevLon = polyline[i];
            int prevLat = polyline[i + 1];
            // Walking backward, i + increment is the earlier point, so prev and curr swap roles
            // and the segment direction reverses.
            int currLon = polyline[i + increment];
            int currLat = polyline[i + increment + 1];
            if (((count + 2) << 1) > pointBuffer.length) {
                int[] tmp = new int[pointBuffer.length + 30];
                System.arraycopy(pointBuffer, 0, tmp, 0, pointBuffer.length);
                pointBuffer = tmp;
            }
            int[] offset = pointBuffer;
            // The length only scales the shift; a zero length leaves the segment unshifted rather
            // than dividing by zero.
            int distance = GeoMath.approximateHypot(currLon - prevLon, currLat - prevLat);
            int offsetLon = 0;
            int offsetLat = 0;
            if (distance != 0) {
                // The shift is the segment direction turned a quarter turn and scaled to width. A
                // segment from (0,0) to (10,0) with width 3 gets offsetLon 0 and offsetLat -10 * 3
                // / 10 = -3, assuming approximateHypot gives 10.
                offsetLon = (int)((long)(currLat - prevLat) * width / distance);
                offsetLat = -(int)((long)(currLon - prevLon) * width / distance);
            }
            offset[(count << 1)] = prevLon + offsetLon;
            offset[(count << 1) + 1] = prevLat + offsetLat;
            offset[(count << 1) + 2] = currLon + offsetLon;
            offset[(count << 1) + 2 + 1] = currLat + offsetLat;
            // Each segment adds its shifted start and end, so until the join step runs, every
            // corner is split into two points.
            count = (short)(count + 2);
            if (i >= 2) {
                // pos is the int index just past the newest point, so pos-8 to pos-1 hold the
                // previous shifted segment and the current one.
                int pos = count << 1;
                // join the last two offset segments at their intersection, except inside the arrow head
                if (pos - 1 < arrowStart || pos - 8 > arrowRecord) {
                    int x1 = pointBuffer[pos - 8];
                    int y1 = pointBuffer[pos - 8 + 1];
                    int x2 = pointBuffer[pos - 6];
                    int y2 = pointBuffer[pos - 6 + 1];
                    int x3 = pointBuffer[pos - 4];
                    int y3 = pointBuffer[pos - 4 + 1];
                    int x4 = pointBuffer[pos - 2];
                    int y4 = pointBuffer[pos - 2 + 1];
                    int[] cross = pairBuffer;
                    boolean intersects;
                    // The box test rejects segment pairs whose extents do not overlap. The cases
                    // below put any crossing in pairBuffer as (y, x), and a shared endpoint counts
                    // as the crossing.
                    if (Math.min(y1, y2) <= Math.max(y3, y4) && Math.min(y3, y4) <= Math.max(y1, y2)
                            && Math.min(x1, x2) <= Math.max(x3, x4) && Math.min(x3, x4) <= Math.max(x1, x2)) {
                        if (y1 == y3 && x1 == x3 || y1 == y4 && x1 == x4) {
                            cross[0] = y1;
                            cross[1] = x1;
                            intersects = true;
                        } else if (y2 == y3 && x2 == x3 || y2 == y4 && x2 == x4) {
                            cross[0] = y2;
                            cross[1] = x2;
                            intersects = true;
                        } else if (y1 != y2 || y3 != y4) {
                            // When either segment is horizontal, the crossing is read off the
                            // other segment's line at that y.
                            if (y1 == y2) {
                                cross[0] = y1;
                                cross[1] = (int)(((long)x4 - x3) * ((long)y1 - y3) / ((long)y4 - y3)) + x3;
                                intersects = true;
                            } else if (y3 == y4) {
                                cross[0] = y3;
                                cross[1] = x1 + (int)(((long)x2 - x1) * ((long)y3 - y1) / ((long)y2 - y1));
                                intersects = true;
                            } else {
                                // In the general case each line is written as x in terms of y with
                                // slopes in 8-bit fixed point. For (0,0)-(10,10) and
                                // (10,0)-(0,10), slope1 is 256, slope2 is -256 and base1 is 0.
                                // crossY is (2560 << 8) / 512 = 1280, so y is 5 and x is ((1280 *
                                // 256 >> 8) + 0) >> 8 = 5.
                                long slope1 = ((long)(x1 - x2) << 8) / (y1 - y2);
                                long slope2 = ((long)(x3 - x4) << 8) / (y3 - y4);
                                // Equal slopes mean parallel lines, which get no join.
                                if (slope1 != slope2) {
                                    long base1 = ((long)x1 << 8) - y1 * slope1;
                                    long crossY = ((((long)x3 << 8) - y3 * slope2 - base1) << 8)
                                            / (slope1 - slope2);
                                    long crossYInt = crossY >> 8;
                                    // A crossing counts only if its y lies within the first
                                    // segment's y range.
                                    if (crossYInt >= Math.min(y1, y2) && crossYInt <= Math.max(y1, y2)) {
                                        cross[0] = (int)crossYInt;
                                        cross[1] = (int)(((crossY * slope1 >> 8) + base1) >> 8);
                                        intersects = true;
                                    } else {
                                        intersects = false;
                                    }
                                } else {
                                    intersects = false;
                                }
                            }
                        } else {
                            // When both segments are horizontal, no join is made.
                            intersects = false;
                        }
                    } else {
                        intersects = false;
                    }
                    // On a crossing, the previous segment's end becomes the crossing point and the
                    // current end moves down one slot, so three points replace four and count
                    // drops by one.
                    if (intersects) {
                        pointBuffer[pos - 6] = pairBuffer[1];
                        pointBuffer[pos - 6 + 1] = pairBuffer[0];
                        pointBuffer[pos - 4] = pointBuffer[pos - 2];
                        pointBuffer[pos - 4 + 1] = pointBuffer[pos - 2 + 1];
                        count = (short)(count - 1);
                    }
                }
            }
        }
        // The value is a number of points, and the polygon calls in draw read that many points
        // from pointBuffer.
        return count;
    }

    /**
     * Tests the bounding box against the rectangle.
     *
     * @return -1 if all corners lie on the same outer side of the rectangle, else 0
     */
    private static int intersectsBounds( final int[][] boundingbox, final int[][] rect,
            TileKeyCalculator lineTester) {
        // rect[0] and rect[1] are opposite corners; an inverted rectangle returns 0, the same
        // answer as an overlap.
        int lon1 = rect[0][0];
        int lat1 = rect[0][1];
        int lon2 = rect[1][0];
        int lat2 = rect[1][1];
        if (lon2 - lon1 < 0)
            return 0;
        if (lat2 - lat1 < 0)
            return 0;
        // Each mask keeps its single regionCode bit only if every corner has that bit. A bit left
        // over at the end means all corners share one outside side, so the result is -1.
        int regionA = 4;
        int regionB = 8;
        int regionC = 1;
        int regionD = 2;
        for (int i = 0; i < boundingbox.length; i++) {
            int region = TileKeyCalculator.regionCode(boundingbox[i][0], boundingbox[i][1], lon1,
                    lat1, lon2, lat2);
            // A corner with code 0 lies within the rectangle, so overlap is reported at once.
            if (region == 0)
                return 0;
            regionA = regionA & region;
            regionB = regionB & region;
            regionC = regionC & region;
            regionD = regionD & region;
        }
        return (regionA | regionB | regionC | regionD) != 0 ? -1 : 0;
    }

    /**
     * Shifts the segment from-to sideways by offset.
     */
    private static void computeOffsetPoints( final int[] from, final int to[], int[] shiftedFrom,
            int[] shiftedTo, int offset) {
        // from and to must differ because length is the divisor; both callers skip equal points first.
        // Example: from (0,0) to (0,10) with offset 5 shifts both ends by (5,0).
        final int dx = to[0] - from[0];
        final int dy = to[1] - from[1];
        final int length = GeoMath.hypot(dx, dy);
        int shiftX = 0;
        int shiftY = 0;
        // The shift is (dy, -dx) scaled to offset, so reversing a segment moves it to the other
        // side; draw walks both arrow roads in the same direction so their shifts land on one
        // side.
        shiftX = (int)((long)dy * offset / length);
        shiftY = -(int)((long)dx * offset / length);
        shiftedFrom[0] = from[0] + shiftX;
        shiftedFrom[1] = from[1] + shiftY;
        shiftedTo[0] = to[0] + shiftX;
        shiftedTo[1] = to[1] + shiftY;
    }

    @Override
    public void draw( final CanvasPainter canvas, final Viewport viewport) {
        int startTime = (int)System.currentTimeMillis();
        // pr receives both the route line and the arrow polygon.
        PathRenderer pr = canvas.asRenderer();
        // The screen's width and height are read and dropped, as the other decorations read them.
        mapView.getMapListener().getViewWidth();
        mapView.getMapListener().getViewHeight();
        // The anti-alias setting is saved here and put back after both passes.
        final boolean wasAA = canvas.isAntiAlias();
        canvas.setAntiAlias(true);
        RouteCursor route = this.route;
        startTime = (int)System.currentTimeMillis();
        // boundSet only supplies the scale factor for the thinning step further down.
        BitOps boundSet = mapView.getData().getBitOps();
        lineTester.computeTileKeys(viewport, mapView.getHeight());
        draw: try {
            // The first node of the route's first link is the reference point for measuring two
            // pixels in route units.
            RouteLinkView link = route.getLinkAt(0).getLink(0);
            int frID = link.getNodeCountAt(0);
            int toID = link.getLinkWidthAt(0);
            // Converts the node to map pixels, steps 2 pixels on each axis and converts back.
            // minedgelen and minlonlen are the sizes of that step on the two route coordinates;
            // computeBounds receives them, and minedgelen also sets the longest edge the thinning
            // may drop.
            int fromLon = TileMath.mercatorToLatitude(frID);
            int slon = TileMath.degreesToPixel(toID);
            int wx = viewport.toMapX(slon);
            int wy = viewport.toMapY(fromLon);
            int elon = viewport.toScreenX(wx + 2);
            int elat = viewport.toScreenY(wy + 2);
            fromLon = TileMath.latitudeToMercator(elat);
            slon = TileMath.pixelToDegrees(elon);
            // Padding the screen by 25 pixels on each side lets segments just outside it count as
            // visible.
            final int neededEdgeWidth = 25;
            long minedgelen = Math.abs(fromLon - frID);
            long minlonlen = Math.abs(slon - toID);
            int[][] bounds = {
                    {
                            -neededEdgeWidth, -neededEdgeWidth
                    },
                    {
                            viewport.getWidth() + neededEdgeWidth, -neededEdgeWidth
                    },
                    {
                            viewport.getWidth() + neededEdgeWidth,
                            viewport.getHeight() + neededEdgeWidth
                    },
                    {
                            -neededEdgeWidth, viewport.getHeight() + neededEdgeWidth
                    }
            };
            // Each corner is turned into route units, with the first coordinate taken from the
            // toScreenY result to match the order of route points. If the map is following, the
            // loop stops early and the route line is skipped for this frame.
            int i = 0;
            for (; i < bounds.length; i++) {
                if (!mapView.isFollowing()) {
                    elon = viewport.toScreenX(bounds[i][0]);
                    elat = viewport.toScreenY(bounds[i][1]);
                    bounds[i][0] = TileMath.latitudeToMercator(elat);
                    bounds[i][1] = TileMath.pixelToDegrees(elon);
                } else
                    break;
            }
            if (i < bounds.length)
                break draw;
            // Marks each segment whose box may overlap the padded screen: a null segment is false,
            // and a segment without coordinates counts as visible.
            boolean[] ifintersect = new boolean[route.getRouteCount()];
            for (int j = 0; j < route.getRouteCount(); j++) {
                if (mapView.isFollowing())
                    break draw;
                RouteLinkList linklist = null;
                linklist = route.getLinkAt(j);
                if (linklist == null) {
                    ifintersect[j] = false;
                    continue;
                }
                // Entries 0 and 2 of getCoordinates are taken as opposite corners of the segment's
                // box.
                int tl[][] = linklist.getCoordinates();
                int mbr[][] = null;
                if (tl != null) {
                    int mbrLeft = tl[0][0];
                    int mbrTop = tl[0][1];
                    int mbrRight = tl[2][0];
                    int mbrBottom = tl[2][1];
                    mbr = new int[2][2];
                    mbr[0][0] = mbrLeft;
                    mbr[0][1] = mbrTop;
                    mbr[1][0] = mbrRight;
                    mbr[1][1] = mbrBottom;
                }
                if (mbr != null) {
                    if (intersectsBounds(bounds, mbr, lineTester) != -1)
                        ifintersect[j] = true;
                    else
                        ifintersect[j] = false;
                } else
                    ifintersect[j] = true;
            }
            // firstt starts at the segment count and lastt at -1. When no segment is marked,
            // firstt stays above lastt, none of the point loops run, totalSize is 0 and no line is
            // drawn.
            int firstt = route.getRouteCount();
            for (int j = 0; j < ifintersect.length; j++) {
                if (ifintersect[j]) {
                    firstt = j;
                    break;
                }
            }
            int lastt = -1;
            for (int j = ifintersect.length - 1; j >= 0; j--) {
                if (ifintersect[j]) {
                    lastt = j;
                    break;
                }
            }
            // If no link of the first visible segment passes, firstl stays past its last link, and
            // the node search starts in the next segment.
            int firstl = 0;
            if (firstt < route.getRouteCount()) {
                RouteLinkList list = route.getLinkAt(firstt);
                firstl = list.getLinkCount();
                for (int j = 0; j < list.getLinkCount(); j++) {
                    if (mapView.isFollowing())
                        break draw;
                    RouteLinkView l = list.getLink(j);
                    if (l != null && intersectsBounds(bounds, l.getLinkMatrix(), lineTester) != -1) {
                        firstl = j;
                        break;
                    }
                }
            }
            // If no link of the last visible segment passes, lastl stays -1, and the backward
            // search starts in the segment before it.
            int lastl = -1;
            if (lastt >= 0) {
                RouteLinkList list = route.getLinkAt(lastt);
                for (int j = list.getLinkCount() - 1; j >= 0; j--) {
                    if (mapView.isFollowing())
                        break draw;
                    RouteLinkView l = list.getLink(j);
                    if (l != null && intersectsBounds(bounds, l.getLinkMatrix(), lineTester) != -1) {
                        lastl = j;
                        break;
                    }
                }
            }
            // Searches forward for the first node inside a rectangle built from corners 0 and 2 of
            // bounds; a null link ends the scan of its segment.
            int firstNode = -1;
            int slat = bounds[0][0];
            slon = bounds[0][1];
            elon = bounds[2][0];
            elat = bounds[2][1];
            boolean found = false;
            int j = 0;
            for (; j < 3 && !found; j++) {
                for (int t = firstt; t < route.getRouteCount(); t++) {
                    if (mapView.isFollowing())
                        break draw;
                    RouteLinkList list = route.getLinkAt(t);
                    for (int r = (t == firstt) ? firstl : 0; r < list.getLinkCount(); r++) {
                        RouteLinkView l = list.getLink(r);
                        if (l == null)
                            break;
                        for (int s = 0; s < l.getNodeCount(); s++) {
                            if (TileKeyCalculator.regionCode(l.getNodeCountAt(s),
                                    l.getLinkWidthAt(s), elon, slon, slat, elat) == 0) {
                                found = true;
                                // When there is a node before the first inside one, that earlier
                                // node is kept, so the line starts just outside the rectangle and
                                // runs into it.
                                if (s > 0) {
                                    firstNode = s - 1;
                                    firstl = r;
                                    firstt = t;
                                } else {
                                    firstNode = s;
                                    firstl = r;
                                    firstt = t;
                                }
                                break;
                            }
                        }
                        if (found)
                            break;
                    }
                    if (found)
                        break;
                }
                if (found)
                    break;
                // After a miss, each side moves out by twice the span, making the rectangle five
                // times as large per axis: a span of 100 becomes 500. At most three passes run,
                // and a third miss leaves firstNode at -1.
                int w = slat - elon;
                int h = slon - elat;
                elon -= 2 * w;
                slat += 2 * w;
                slon += 2 * h;
                elat -= 2 * h;
            }
            firstNode = (!found) ? -1 : firstNode;
            int lastNode = -1;
            found = false;
            // The backward search starts from whatever rectangle the forward search left, so a
            // forward miss makes it start wider.
            for (j = 0; j < 3 && !found; j++) {
                for (int t = lastt; t >= 0; t--) {
                    if (mapView.isFollowing())
                        break draw;
                    RouteLinkList list = route.getLinkAt(t);
                    for (int r = (t == lastt) ? lastl : list.getLinkCount() - 1; r >= 0; r--) {
                        RouteLinkView l = list.getLink(r);
                        if (l == null)
                            break;
                        for (int s = l.getNodeCount() - 1; s >= 0; s--) {
                            if (TileKeyCalculator.regionCode(l.getNodeCountAt(s),
                                    l.getLinkWidthAt(s), elon, slon, slat, elat) == 0) {
                                found = true;
                                // Likewise the node after the last inside one is kept when there
                                // is one, so the line runs past the rectangle's edge.
                                if (s < l.getNodeCount() - 1) {
                                    lastNode = s + 1;
                                    lastl = r;
                                    lastt = t;
                                } else {
                                    lastNode = s;
                                    lastl = r;
                                    lastt = t;
                                }
                                break;
                            }
                        }
                        if (found)
                            break;
                    }
                    if (found)
                        break;
                }
                if (found)
                    break;
                // Here a miss moves each side out by half the span, doubling the rectangle: a span
                // of 100 becomes 200.
                int w = slat - elon;
                int h = slon - elat;
                elon -= w / 2;
                slat += w / 2;
                slon += h / 2;
                elat -= h / 2;
            }
            lastNode = (!found) ? -1 : lastNode;
            int[][][] maps = null;
            int linksCount = 0;
            startTime = (int)System.currentTimeMillis();
            for (int t = firstt; t <= lastt; t++) {
                if (mapView.isFollowing())
                    break draw;
                RouteLinkList list = route.getLinkAt(t);
                if (list == null)
                    continue;
                // Inner segments pass all their links and -1 node limits. The first and last
                // visible segments pass the links and nodes found above, and their node limits are
                // -1 where a search missed.
                int startLinkIndex = 0;
                int endLinkIndex = list.getLinkCount() - 1;
                int startNodeIndex = -1;
                int endNodeIndex = -1;
                if (t == firstt) {
                    startLinkIndex = firstl;
                    startNodeIndex = firstNode;
                }
                if (t == lastt) {
                    endLinkIndex = lastl;
                    endNodeIndex = lastNode;
                }
                if (maps == null)
                    maps = new int[lastt - firstt + 1][][];
                // computeBounds returns the segment's points for the viewport zoom, and receives
                // the two-pixel sizes measured above.
                maps[t - firstt] = list.computeBounds(viewport.getZoom(), startLinkIndex,
                        endLinkIndex, startNodeIndex, endNodeIndex, (int)minedgelen,
                        (int)minlonlen);
                // Each segment after the first adds one point fewer, matching the copy loop below,
                // which skips index 0 of every later segment.
                if (t == firstt)
                    linksCount += maps[t - firstt].length;
                else
                    linksCount += maps[t - firstt].length - 1;
            }
            polyline = new int[linksCount][];
            int c = 0;
            for (int t = firstt; t <= lastt; t++) {
                for (int s = (t == firstt) ? 0 : 1; s < maps[t - firstt].length; s++) {
                    polyline[c] = new int[2];
                    polyline[c][0] = maps[t - firstt][s][0];
                    polyline[c][1] = maps[t - firstt][s][1];
                    c++;
                }
            }
            int currentTime = (int)System.currentTimeMillis();
            currentTime = (int)System.currentTimeMillis();
            currentTime = (int)System.currentTimeMillis();
            currentTime = (int)System.currentTimeMillis();
            int totalSize = c;
            if (totalSize > 0) {
                int[][] newMap = new int[totalSize][2];
                int newSize = 0;
                newMap[newSize][0] = polyline[0][0];
                newMap[newSize][1] = polyline[0][1];
                newSize++;
                // ziee comes from BitOps.scaledCos; the second coordinate's differences are
                // multiplied by it and passed through TileMath.toPixels before the angle test.
                int ziee = (int)boundSet.scaledCos(8192L, 0);
                // maxEdgeLen is the square of five two-pixel steps on the first coordinate, so it
                // can be compared with the squared edge lengths.
                long maxEdgeLen = 5 * minedgelen;
                maxEdgeLen *= maxEdgeLen;
                // drop points that continue almost straight on, unless the edge is long
                for (int i2 = 1; i2 < totalSize - 1; i2++) {
                    if (mapView.isFollowing())
                        break draw;
                    int currentNode = i2;
                    // Each point is compared with the last kept point, not the previous input
                    // point. A run of dropped points therefore lengthens the incoming edge until
                    // it passes maxEdgeLen, and then a point is kept.
                    int previousLat = newMap[newSize - 1][1];
                    int previousLon = newMap[newSize - 1][0];
                    int currentLat = polyline[currentNode][1];
                    int currentLon = polyline[currentNode][0];
                    int nextLat = polyline[currentNode + 1][1];
                    int nextLon = polyline[currentNode + 1][0];
                    long dx1 = currentLon - previousLon;
                    long dx2 = nextLon - currentLon;
                    long sdx1 = TileMath.toPixels((long)(currentLat - previousLat) * ziee);
                    long sdx2 = TileMath.toPixels((long)(nextLat - currentLat) * ziee);
                    long stdx1 = sdx1 * sdx1 + dx1 * dx1;
                    long stdx2 = sdx2 * sdx2 + dx2 * dx2;
                    // A zero-length edge on either side drops the point.
                    if (stdx1 == 0 || stdx2 == 0)
                        continue;
                    long edgeMul = sdx2 * sdx1 + dx2 * dx1;
                    // angleCos is the squared cosine of the turn, scaled by 1024. Two equal steps
                    // of 10 in the same direction give edgeMul 100 and stdx 100 each, so (3200 /
                    // 100) * 3200 / 100 = 1024. Above 768, a turn under 30 degrees, a point with a
                    // positive dot product and a short incoming edge is dropped; a right-angle
                    // turn gives 0 and is kept.
                    int angleCos = (int)((edgeMul << 5) / stdx2 * (edgeMul << 5) / stdx1);
                    if (angleCos > 768 && edgeMul > 0 && stdx1 <= maxEdgeLen)
                        continue;
                    newMap[newSize][0] = polyline[currentNode][0];
                    newMap[newSize][1] = polyline[currentNode][1];
                    newSize++;
                }
                // The last point is kept whatever the test says, as the first was before the loop.
                newMap[newSize][0] = polyline[totalSize - 1][0];
                newMap[newSize][1] = polyline[totalSize - 1][1];
                newSize++;
                currentTime = (int)System.currentTimeMillis();
                // Converts the points to display units as trimPolyline does; the next loop turns
                // them into map pixels, with toMapX of the second coordinate first so each pair
                // reads x, y.
                for (i = 0; i < newSize; i++) {
                    newMap[i][0] = TileMath.mercatorToLatitude(newMap[i][0]);
                    newMap[i][1] = TileMath.degreesToPixel(newMap[i][1]);
                }
                currentTime = (int)System.currentTimeMillis();
                for (i = 0; i < newSize; i++) {
                    frID = viewport.toMapX(newMap[i][1]);
                    toID = viewport.toMapY(newMap[i][0]);
                    newMap[i][0] = frID;
                    newMap[i][1] = toID;
                }
                currentTime = (int)System.currentTimeMillis();
                int currentZoom = viewport.getZoom();
                // The line width follows the viewport zoom, while the arrow sizes follow
                // mapView.getHeight().
                int polylineWidth = lineWidthByLevel[currentZoom];
                mapView.getMapListener().getViewWidth();
                mapView.getMapListener().getViewHeight();
                // drawPolyline takes a flat array of x, y pairs.
                int[] flatMap = new int[newSize << 1];
                for (i = 0; i < newSize; i++) {
                    int[] point = newMap[i];
                    flatMap[i * 2] = point[0];
                    flatMap[i * 2 + 1] = point[1];
                }
                canvas.setStrokeCap(2);
                canvas.setStrokeJoin(3);
                mapView.getRenderer();
                pr.drawPolyline(flatMap, polylineWidth, lineStyle);
            }
            currentTime = (int)System.currentTimeMillis();
        } catch (Throwable ex) {
            // Something has gone wrong, cannot recover
        }
        // The arrow pass runs even when the line pass broke off or threw, because the catch above
        // swallows any Throwable.
        arrow: {
            // Nothing is drawn while nothing was ever selected (-2), while -1 is selected, or
            // while the viewport zoom is above maxZoomLevel.
            if (selectedIndex < 0 || viewport.getZoom() > maxZoomLevel)
                break arrow;
            RouteCursor data = route;
            // From here zoom is the map level from mapView.getHeight(); above level 4 arrowData
            // stays null, so no arrow is drawn.
            int zoom = mapView.getHeight();
            int linkIndex = selectedIndex;
            Vector arrowData = null;
            if (zoom <= 4) {
                int startWidth = startWidths[zoom] << zoom;
                int extendWidth = extendWidths[zoom] << zoom;
                RouteLinkList prvLnk = data.getLinkAt(linkIndex);
                // The last segment has no following segment, so it gets no arrow.
                if (prvLnk == null || linkIndex == data.getRouteCount() - 1)
                    break arrow;
                RouteLinkList nxtLnk = data.getLinkAt(linkIndex + 1);
                if (nxtLnk == null)
                    break arrow;
                // getLevel() 4 on the selected segment switches to the branch layout: the shorter
                // branch lengths, the whole next segment as a branch, and the segment after it as
                // the exit road.
                if (prvLnk.getLevel() == 4) {
                    extendWidth = branchWidths[zoom] << zoom;
                    startWidth = extendWidth;
                }
                // The approach is only the last link of the selected segment.
                RouteLinkView commonLink = prvLnk.getLink(prvLnk.getLinkCount() - 1);
                Vector linkList = new Vector();
                Vector nextLinkList = new Vector();
                Vector nextLnkListBranch = new Vector();
                linkList.addElement(commonLink);
                if (prvLnk.getLevel() == 4) {
                    int len = 0;
                    nxtLnk.getTotalLength();
                    // Every non-null link of the next segment is taken, and trimPolyline later
                    // cuts the branch to extendWidth.
                    for (int j = 0; j < nxtLnk.getLinkCount(); j++) {
                        RouteLinkView nl = nxtLnk.getLink(j);
                        if (nl == null)
                            continue;
                        nextLnkListBranch.addElement(nl);
                    }
                    // Links of the segment after next are collected until their summed
                    // getLinkWidth passes extendWidth or four links are held.
                    if (linkIndex + 2 < data.getRouteCount()) {
                        RouteLinkList nxtLnk2 = data.getLinkAt(linkIndex + 2);
                        len = 0;
                        for (int j = 0; nxtLnk2 != null && j < nxtLnk2.getLinkCount(); j++) {
                            RouteLinkView nl = nxtLnk2.getLink(j);
                            if (nl == null)
                                continue;
                            nextLinkList.addElement(nl);
                            len += nl.getLinkWidth();
                            if (len > extendWidth)
                                break;
                            if (nextLinkList.size() > 3)
                                break;
                        }
                    }
                } else {
                    // Otherwise up to three links of the next segment are collected, stopping once
                    // their summed getLinkWidth passes extendWidth.
                    int len = 0;
                    for (int j = 0; j < nxtLnk.getLinkCount(); j++) {
                        RouteLinkView nl = nxtLnk.getLink(j);
                        if (nl == null)
                            continue;
                        nextLinkList.addElement(nl);
                        len += nl.getLinkWidth();
                        if (len > extendWidth)
                            break;
                        if (nextLinkList.size() > 2)
                            break;
                    }
                }
                Vector links = new Vector();
                // The approach is walked backward, so links begins at the last node of commonLink
                // and runs back along that link.
                int d = trimPolyline(linkList, links, startWidth, 0, false);
                if (d == -1)
                    break arrow;
                Vector otherMajorRoads = new Vector();
                if (nextLnkListBranch.size() > 0) {
                    // The branch and the exit road are both walked forward from their first node
                    // and cut to extendWidth.
                    d = trimPolyline(nextLnkListBranch, otherMajorRoads, extendWidth, 0, true);
                    if (d == -1)
                        break arrow;
                }
                arrowData = new Vector();
                d = trimPolyline(nextLinkList, arrowData, extendWidth, 0, true);
                if (d == -1)
                    break arrow;
                boolean atSign = false;
                if (prvLnk.getLevel() == 4) {
                    // for exits check the junction
                    for (int n = 1; n < links.size(); n++) {
                        int[] p0 = (int[])links.elementAt(n - 1);
                        int[] p1 = (int[])links.elementAt(n);
                        if (Math.abs(p1[0] - p0[0]) < 5 && Math.abs(p1[1] - p0[1]) < 5)
                            continue;
                        // The midpoint of each approach step that is at least 5 units long on some
                        // axis is tested against every step of the exit road.
                        int pi[] = {
                                (p0[0] + p1[0]) / 2, (p0[1] + p1[1]) / 2
                        };
                        for (int m = 1; m < arrowData.size(); m++) {
                            // Check the distance of point
                            // p(pi[0],
                            // pi[1]) to line
                            // (pp0[0], pp0[1])-(pp1[0],
                            // pp1[1])
                            int[] pp0 = (int[])arrowData.elementAt(m - 1);
                            int[] pp1 = (int[])arrowData.elementAt(m);
                            if (pp0[0] == pp1[0] && pp0[1] == pp1[1])
                                continue; // line
                            // too
                            // short
                            int w = pp0[0];
                            int h = pp0[1];
                            int u = pp1[0];
                            int v = pp1[1];
                            int rx = u - w;
                            int ry = v - h;
                            int px = pi[0] - w;
                            int py = pi[1] - h;
                            // proj is the dot product of the point's offset with the step. At or
                            // below 0 the nearest point is pp0; at or above the squared step
                            // length it is pp1; otherwise it is the foot pp0 + r * proj / qq.
                            int proj = px * rx + py * ry;
                            int pp = 0;
                            if (proj <= 0) {
                                // closest point is pp0
                                pp = px * px + py * py;
                            } else {
                                int qq = rx * rx + ry * ry;
                                if (qq <= proj) {
                                    // closest point is pp1
                                    px = pi[0] - u;
                                    py = pi[1] - v;
                                    pp = px * px + py * py;
                                } else {
                                    // closest point is on the
                                    // line
                                    w += rx * proj / qq;
                                    h += ry * proj / qq;
                                    rx = pi[0] - w;
                                    ry = pi[1] - h;
                                    pp = rx * rx + ry * ry;
                                }
                            }
                            // A midpoint within 7 << zoom of the exit road marks the junction: at
                            // level 2 that is 28 units, compared as squares against 784.
                            if (pp > (7 << zoom) * (7 << zoom))
                                continue;
                            atSign = true;
                            break;
                        }
                        if (atSign)
                            break;
                    }
                }
                if (atSign) {
                    // Found @ sign junction - draw the arrow
                    int index = (zoom < scaleDistances.length) ? zoom : scaleDistances.length - 1;
                    int length = scaleDistances[index] * arrowSizes[zoom] / 100;
                    int karp = length / 2;
                    Vector light = new Vector();
                    // Walks links from its far end toward commonLink's last node, so light runs in
                    // the same direction as arrowData and ends at the shifted junction point.
                    for (int i1 = links.size() - 1; i1 > 0; i1--) {
                        int[] p0 = (int[])links.elementAt(i1);
                        int[] p1 = (int[])links.elementAt(i1 - 1);
                        if (p0[0] == p1[0] && p0[1] == p1[1])
                            continue; // line too short
                        int[] p0off1 = new int[2];
                        int[] p1off1 = new int[2];
                        computeOffsetPoints(p0, p1, p0off1, p1off1, karp);
                        if (i1 == links.size() - 1)
                            light.addElement(p0off1);
                        light.addElement(p1off1);
                    }
                    Vector light2 = new Vector();
                    // arrowData is walked in the same direction, so computeOffsetPoints puts both
                    // shifts on one side. The first step's start and the last step's end each add
                    // one extra point.
                    for (int i1 = 0; i1 < arrowData.size() - 1; i1++) {
                        int[] p0 = (int[])arrowData.elementAt(i1);
                        int[] p1 = (int[])arrowData.elementAt(i1 + 1);
                        if (p0[0] == p1[0] && p0[1] == p1[1])
                            continue; // line too short
                        int[] p0off2 = new int[2];
                        int[] p1off2 = new int[2];
                        computeOffsetPoints(p0, p1, p0off2, p1off2, karp);
                        light2.addElement(p0off2);
                        if (i1 == arrowData.size() - 2)
                            light2.addElement(p1off2);
                    }
                    // light + intersection + light2
                    int p0[] = (int[])light.elementAt(light.size() - 1);
                    int p1[] = (int[])light2.elementAt(0);
                    int[] intersection = {
                            (p0[0] + p1[0]) / 2, (p0[1] + p1[1]) / 2
                    };
                    // intershiftPoint is the midpoint of the two shifted ends, moved by half their
                    // difference turned a quarter turn. right and left are the midpoints toward p0
                    // and p1, pushed out by 20 / 17. With p0 (0,0) and p1 (20,0): intersection is
                    // (10,0), intershiftPoint (10,-10), right (5,-5) and left (15,-5).
                    int[] intershiftPoint = {
                            intersection[0] - (p0[1] - p1[1]) / 2,
                            intersection[1] + (p0[0] - p1[0]) / 2
                    };
                    int factor = 17;
                    int left[] = {
                            intersection[0] + ((p1[0] + intershiftPoint[0]) / 2 - intersection[0])
                                    * 20 / factor,
                            intersection[1] + ((p1[1] + intershiftPoint[1]) / 2 - intersection[1])
                                    * 20 / factor
                    };
                    int right[] = {
                            intersection[0] + ((p0[0] + intershiftPoint[0]) / 2 - intersection[0])
                                    * 20 / factor,
                            intersection[1] + ((p0[1] + intershiftPoint[1]) / 2 - intersection[1])
                                    * 20 / factor
                    };
                    // The trail becomes light, right, intershiftPoint, left, then light2.
                    light.addElement(right);
                    light.addElement(intershiftPoint);
                    light.addElement(left);
                    for (int i1 = 0; i1 < light2.size(); i1++)
                        light.addElement(light2.elementAt(i1));
                    arrowData = light;
                } else {
                    // Otherwise the trail is the approach reversed so it ends at commonLink's last
                    // node, then the branch, then the exit road. Inserting otherMajorRoads from
                    // its end keeps its order, while inserting links from its start reverses it.
                    for (int i1 = otherMajorRoads.size() - 1; i1 >= 0; i1--) {
                        arrowData.insertElementAt(otherMajorRoads.elementAt(i1), 0);
                    }
                    for (int i1 = 0; i1 < links.size(); i1++) {
                        arrowData.insertElementAt(links.elementAt(i1), 0);
                    }
                }
                if (arrowData.size() > 1) {
                    // Remove empty segments from the arrow
                    // trail
                    for (int i1 = arrowData.size() - 1; i1 > 0; i1--) {
                        int p0[] = (int[])arrowData.elementAt(i1);
                        int p1[] = (int[])arrowData.elementAt(i1 - 1);
                        if (Math.abs(p0[0] - p1[0]) < 3 && Math.abs(p0[1] - p1[1]) < 3)
                            arrowData.removeElementAt(i1);
                    }
                    if (arrowData.size() < 2)
                        arrowData = null;
                } else
                    arrowData = null;
            }
            if (arrowData == null)
                break arrow;
            // The head points along the last step of the trail, and the pass above keeps these two
            // points at least 3 units apart on some axis.
            int p0[] = (int[])arrowData.elementAt(arrowData.size() - 1);
            int p1[] = (int[])arrowData.elementAt(arrowData.size() - 2);
            boolean small = data.getLinkAt(linkIndex).getLevel() == 4;
            // Head length at level 2 on a non-branch segment: 2 * 10 = 20, then (20 + 10) << 1 =
            // 60. At level 0 it is (40 + 20) >> 1 = 30.
            int vl = 2 * arrowSizes[zoom];
            if (small)
                vl = arrowSizes[zoom];
            if (zoom > 0)
                vl = (vl + arrowSizes[zoom]) << (zoom - 1);
            else
                vl = (vl + arrowSizes[zoom]) >> 1;
            int dist = GeoMath.hypot(p0[0] - p1[0], p0[1] - p1[1]);
            // cdx and sdx are the step direction scaled to vl. The tip sits vl beyond p0, and the
            // base corners sit on either side of p0 at 17/20 of vl. Along (100,0) with vl 60, the
            // tip is p0 + (60,0) and the corners are p0 + (0,51) and p0 - (0,51).
            int cdx = (p0[0] - p1[0]) * vl / dist;
            int sdx = (p0[1] - p1[1]) * vl / dist;
            int[] mid = new int[2];
            int[] poffs = new int[2 * 3];
            mid[0] = p0[0] + cdx;
            mid[1] = p0[1] + sdx;
            poffs[0] = mid[0];
            poffs[1] = mid[1];
            int factor = 17;
            cdx = cdx * factor / 20;
            sdx = sdx * factor / 20;
            mid[0] = p0[0] - sdx;
            mid[1] = p0[1] + cdx;
            poffs[2] = mid[0];
            poffs[3] = mid[1];
            mid[0] = p0[0] + sdx;
            mid[1] = p0[1] - cdx;
            poffs[4] = mid[0];
            poffs[5] = mid[1];
            // The trail and head are moved into map pixels with the coordinates swapped into x, y
            // order, as in the line pass.
            int[] frll = new int[arrowData.size() << 1];
            for (int i1 = 0; i1 < arrowData.size(); i1++) {
                p0 = (int[])arrowData.elementAt(i1);
                frll[i1 << 1] = viewport.toMapX(p0[1]);
                frll[(i1 << 1) + 1] = viewport.toMapY(p0[0]);
            }
            canvas.setStrokeCap(2);
            canvas.setStrokeJoin(3);
            for (int i1 = 0; i1 < poffs.length / 2; i1++) {
                int tmpLat = poffs[(i1 << 1) + 1];
                int tmpLon = poffs[i1 << 1];
                poffs[i1 << 1] = viewport.toMapX(tmpLat);
                poffs[(i1 << 1) + 1] = viewport.toMapY(tmpLon);
            }
            // The trail's half width is half the arrow size, 5 at level 2; pointBuffer then holds
            // newSize points for the polygon calls.
            int newSize = buildOutline(frll, frll.length / 2, arrowSizes[zoom] / 2, poffs);
            if (casingColor == lineColor) {
                pr.fillPolygon(pointBuffer, newSize, lineColor, outlineWidths[zoom], 0);
            } else {
                pr.strokePolygon(pointBuffer, newSize, casingColor, 4, outlineWidths[zoom], 0);
                pr.fillPolygon(pointBuffer, newSize, lineColor, outlineWidths[zoom], 0);
            }
        }
        canvas.setAntiAlias(wasAA);
    }

    /**
     * Level changes are ignored, because draw reads the zoom and level again on every call.
     */
    @Override
    public void setLevel( int zoomLev) {
    }

    /**
     * Reports no hit for any point.
     */
    @Override
    public boolean touches( int x, int y) {
        return false;
    }
    
    @Override
    public final void setRotation( int angle) {
        // Passes the route start, then each segment's last node, to queueTile in route order.
        if (route != null) {
            for (int i = 0; i < route.getRouteCount(); i++) {
                RouteLinkList data = route.getLinkAt(i);
                if (i == 0) {
                    RouteLinkView l = data.getLink(0);
                    mapView.queueTile(l.getNodeCountAt(0), l.getLinkWidthAt(0), 0);
                }
                // Every segment adds the last node of its last link, and a null last link skips
                // that segment's end.
                RouteLinkView l = data.getLink(data.getLinkCount() - 1);
                if (l != null) {
                    int lastNodeIndex = l.getNodeCount() - 1;
                    mapView.queueTile(l.getNodeCountAt(lastNodeIndex),
                            l.getLinkWidthAt(lastNodeIndex), 0);
                }
            }
        }
    }

    @Override
    public final void setColor( int color) {
        // Takes effect on the next draw for the route line; the arrow keeps lineColor.
        lineStyle = color;
    }

    @Override
    public final void selectStep( int anchorX, int anchorY) {
        // Values from -1 to the last segment index are accepted, and any other value leaves the
        // state unchanged.
        if (anchorX < -1 || anchorX >= route.getRouteCount())
            return;
        selectedIndex = anchorX;
        // Centres on the first node of segment anchorX + 1, so -1 centres on the route start; the
        // last segment centres on its own final node instead.
        if (anchorX < route.getRouteCount() - 1) {
            RouteLinkView l = route.getLinkAt(anchorX + 1).getLink(0);
            mapView.setCenter(l.getNodeCountAt(0), l.getLinkWidthAt(0));
        } else {
            RouteLinkView l = route.getLinkAt(anchorX).getLink(
                    route.getLinkAt(anchorX).getLinkCount() - 1);
            mapView.setCenter(l.getNodeCountAt(l.getNodeCount() - 1), l
                    .getLinkWidthAt(l.getNodeCount() - 1));
        }
        // Every accepted selection passes anchorY to setFlag and then calls reset.
        mapView.setFlag(anchorY, false);
        mapView.reset();
    }

    @Override
    public final void focusStep(int startIndex, int endIndex) {
        // Accepts the same range as selectStep and ignores other values.
        if (startIndex < -1 || startIndex >= route.getRouteCount())
            return;
        // Reselecting the current segment only recenters, as selectStep does.
        if (selectedIndex == startIndex) {
            if (startIndex < route.getRouteCount() - 1) {
                RouteLinkView l = route.getLinkAt(startIndex + 1).getLink(0);
                mapView.setCenter(l.getNodeCountAt(0), l.getLinkWidthAt(0));
            } else {
                RouteLinkView l = route.getLinkAt(startIndex).getLink(
                        route.getLinkAt(startIndex).getLinkCount() - 1);
                mapView.setCenter(l.getNodeCountAt(l.getNodeCount() - 1), l
                        .getLinkWidthAt(l.getNodeCount() - 1));
            }
            mapView.setFlag(endIndex, false);
            mapView.reset();
        } else {
            // The animated segments run from just after the lower index up to the higher one.
            // Going from 2 to 5 gives segments 3 to 5 with directionDown true; going from 5 to 2
            // gives the same segments with directionDown false.
            int first, last;
            boolean directionDown = true;
            if (selectedIndex > startIndex) {
                first = startIndex + 1;
                last = selectedIndex;
                directionDown = false;
            } else {
                first = selectedIndex + 1;
                last = startIndex;
                directionDown = true;
            }
            // Going from -2 to -1 leaves no segment to animate, so it only centres on the route
            // start.
            if (selectedIndex < 0 && startIndex < 0) {
                selectedIndex = startIndex;
                RouteLinkView l = route.getLinkAt(0).getLink(0);
                mapView.setCenter(l.getNodeCountAt(0), l.getLinkWidthAt(0));
                mapView.setFlag(endIndex, false);
                mapView.reset();
            } else {
                selectedIndex = startIndex;
                // From the unselected -2 to 3, first is -1 and is raised to 0, so segments 0 to 3
                // are animated. From 0 to -1 both ends become 0, and only segment 0 is animated.
                if (first < 0)
                    first = 0;
                if (last < 0)
                    last = 0;
                RouteLinkList newLinkList[] = new RouteLinkList[last - first + 1];
                int totalDistance = 0;
                for (int t = first; t <= last; t++) {
                    newLinkList[t - first] = route.getLinkAt(t);
                    // The summed getTotalLength of those segments goes to RouteAnimator together
                    // with the direction, the current mapView.getHeight() and endIndex.
                    totalDistance += newLinkList[t - first].getTotalLength();
                }
                // setFlag runs only when the level differs from endIndex, and it runs before
                // RouteAnimator is built and reads mapView.getHeight() again.
                if (mapView.getHeight() != endIndex)
                    mapView.setFlag(endIndex, false);
                // Layer 1 is removed before animateTo starts the animator with the arguments 40,
                // 1200L and false.
                mapView.removeLayer(1);
                RouteAnimator ra = new RouteAnimator(mapView, viewport,
                        newLinkList, directionDown,
                        mapView.getHeight(), endIndex, totalDistance);
                mapView.animateTo(ra, 40, 1200L, false);
            }
        }
    }

    @Override
    public final int getLength() {
        return 2;
    }
}
