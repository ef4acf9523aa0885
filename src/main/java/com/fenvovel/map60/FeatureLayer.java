/*
 * Turns route edges and tile feature data into projected map features and places them in the
 * model's style list. Routes are either written into handle-pool slots as one SegmentItem, or
 * flattened into coordinate arrays for BaseFeature polylines. Tile features go through
 * clipFeatures or processFeatures. Kinds that projection.isLabeled accepts are gathered in pending
 * and moved to the front of the list at the end, in their original order. Other kinds are inserted
 * so that the list stays ordered by zoom. The two static counters are shared by all instances and
 * reset on every clipFeatures call.
 */
package com.fenvovel.map60;

import com.fenvovel.framework.data.BitOps;
import com.fenvovel.framework.data.HandlePool;
import com.fenvovel.framework.map.MapGrid;
import com.fenvovel.framework.map.MapItem;
import com.fenvovel.framework.map.MapModel;
import com.fenvovel.framework.map.MapRenderer;
import com.fenvovel.framework.map.ObjectList;
import com.fenvovel.framework.map.ZoomLevels;
import com.fenvovel.framework.map.features.Feature;
import com.fenvovel.framework.route.RouteEdge;
import com.fenvovel.framework.util.GeoMath;
import java.util.Vector;

final class FeatureLayer {

    /**
     * Holds labelled features during one clip or process pass; it is emptied at the end of each
     * pass.
     */
    private Vector           pending = new Vector();
    private HandlePool       dataSource;
    private BitOps           dataIndex;
    private byte             level;
    private ZoomLevels      projection;

    /**
     * Counts features rejected by the level-0 clip test during the current clipFeatures call.
     */
    private static int       missCount = 0;
    private static int       processedCount = 0;

    /**
     * Builds a Cohen-Sutherland region code with bit 8 for left of minx, 4 for right of maxx, 2
     * for below miny and 1 for above maxy. For example, x < minx with y > maxy gives 9; bits 8 and
     * 4 never occur together.
     */
    private static final int computeOutcode(int x, int y, int minx, int miny, int maxx, int maxy) {
        int code = (x < minx) ? 8 : 0;
        code = code | ((x > maxx) ? 4 : 0);
        code = code | ((y < miny) ? 2 : 0);
        code = code | ((y > maxy) ? 1 : 0);
        return code;
    }

    protected FeatureLayer(ZoomLevels projection, HandlePool points, BitOps dataIndex, byte level) {
        this.projection = projection;
        this.dataSource = points;
        this.dataIndex = dataIndex;
        this.level = 16;
    }

    /**
     * Consecutive edges share their joint point, so each edge adds its length minus one, and the
     * start value of 1 counts the first point. Edges of 3 and 4 points give 1+2+3 = 6 points; an
     * empty vector gives 1.
     */
    private static final int countSegments(Vector routeSegs) {
        int total = 1;
        for (int n = 0; n < routeSegs.size(); ++n) {
            total += ((RouteEdge) routeSegs.elementAt(n)).getSegmentLength() - 1;
        }
        return total;
    }

    /**
     * Allocates one pool handle per route point at this.level and stores each point's converted
     * coordinates in its slot. Each handle is mapped through the view, and all the handles are
     * wrapped in a single SegmentItem added to the model.
     */
    public final void buildRouteRibbons(Vector routeSegs, MapViewWrapper mapView, MapModel features, RouteLabelPlacer routeSegmentLabelPlacer) {
        final int total = countSegments(routeSegs);
        final short[] arr = this.dataSource.allocateMany(this.level, total);
        int index = 0;
        for (int n = 0; n < routeSegs.size(); ++n) {
            RouteEdge segment = (RouteEdge) routeSegs.elementAt(n);
            // Later edges start at index 1 to skip the joint they share with the previous edge,
            // which matches the count from countSegments.
            final int start = n == 0 ? 0 : 1;
            for (int i = start; i < segment.getSegmentLength(); ++i) {
                final int x = segment.getX(i);
                final int y = segment.getY(i);
                final int px = MapScaleUtil.levelIndexOf(x);
                final int py = MapScaleUtil.toMapUnits(y);
                this.dataSource.setSlot(px, py, arr[index]);
                mapView.mapPoint(arr[index]);
                index++;
            }
            // Route labels are added only when the model is not animating and its weight is not
            // 10.
            if (!features.isAnimated() && features.getWeight() != 10)
                routeSegmentLabelPlacer.addRoute(segment);
        }
        if (total > 0) {
            SegmentItem segment = new SegmentItem(this.level, arr, true);
            features.addFeature(segment);
        }
    }

    /**
     * For each route, which is a vector of edge vectors, flattens the points into an interleaved
     * x,y array and scales it for the grid depth. The result is filtered by the renderer, and it
     * is kept as a style-13 BaseFeature only if two or more points survive. That feature's
     * coordinates are then rescaled and its bounds stored by computeBBox.
     */
    public final void buildRoutePolylines(Vector route, MapGrid grid, MapRenderer renderer, Vector polylines, MapModel r, RouteLabelPlacer ci) {
        grid.lookupMin(grid.getCellCount() / 100000);
        int level = grid.getDepth();
        int width = this.projection.offsetFor(level);
        for (int n = 0; n < route.size(); ++n) {
            Vector segments = (Vector) route.elementAt(n);
            // Two ints per point, using the same shared-joint count as countSegments.
            int[] e = new int[countSegments(segments) << 1];
            int j = 0;
            for (int i = 0; i < segments.size(); ++i) {
                RouteEdge segment = (RouteEdge) segments.elementAt(i);
                ci.addRoute(segment);
                // Once j is past zero, each edge skips its first point, which duplicates the
                // previous edge's last point.
                for (int k = j > 0 ? 1 : 0; k < segment.getSegmentLength(); ++k) {
                    e[j << 1] = MapScaleUtil.levelIndexOf(segment.getX(k));
                    e[(j << 1) + 1] = MapScaleUtil.toMapUnits(segment.getY(k));
                    j++;
                }
            }
            final int defaultDepth = this.projection.widthForZoom(width);
            int[] coords = this.projection.scaleInts(e, defaultDepth, this.dataIndex);
            int[] carr = renderer.filterTiles(coords, renderer.getGrid(), null, null);
            // A length above 2 means at least two x,y pairs, the minimum for a line.
            if (carr != null && carr.length > 2) {
                grid.findSegment(carr, 0, 100, carr.length / 2, true);
                BaseFeature rf = new BaseFeature();
                rf.setStyle((byte) 13);
                rf.setEnabled(true);
                rf.coords = carr;
                polylines.addElement(rf);
                this.computeBBox(rf, 100, carr, carr.length / 2);
            }
        }
    }

    /**
     * Rescales the first capacity x,y pairs of cc in place with scaleFor at the given depth,
     * tracking their extremes. The minimum x goes to setIdentifier, the minimum y to setPriority,
     * the maximum x to setOrder and the maximum y to setColor. For capacity 3, j visits 0, 2 and
     * 4. With capacity 0 the loop does not run and the sentinel extremes are stored.
     */
    private final void computeBBox(Feature rf, int depth, int[] cc, int capacity) {
        int max = Integer.MIN_VALUE;
        int min = Integer.MAX_VALUE;
        int minx = Integer.MAX_VALUE;
        int maxx = Integer.MIN_VALUE;
        for (int j = 0; j < 2 * capacity - 1; j += 2) {
            final int mx = cc[j];
            final int my = cc[j + 1];
            final int px = this.projection.scaleFor(mx, depth);
            final int py = this.projection.scaleFor(my, depth);
            cc[j] = px;
            cc[j + 1] = py;
            if (px < minx) {
                minx = px;
            }
            if (px > maxx) {
                maxx = px;
            }
            if (py < min) {
                min = py;
            }
            if (py > max) {
                max = py;
            }
        }
        rf.setIdentifier(minx);
        rf.setPriority(min);
        rf.setOrder(maxx);
        rf.setColor(max);
    }

    /**
     * Binary search keeps lst in ascending zoom order; a feature whose zoom equals an existing one
     * goes at that item's index. For zooms [2,5,9], inserting 6 steps idx from 1 to 2 and places
     * it before 9. An empty list inserts at 0.
     */
    private static final void insertSorted(ObjectList lst, Feature f) {
        int ub = lst.size() - 1;
        int zoom = f.getZoom();
        int lb = 0;
        int idx = 0;
        // binary search for the insertion point by zoom
        while (lb <= ub) {
            // The addition binds tighter than the shift, so this is (lb + ub) >> 1.
            idx = lb + ub >> 1;
            int sz = ((Feature) lst.getItem(idx)).getZoom();
            if (zoom == sz) {
                break;
            } else if (zoom > sz) {
                idx++;
                lb = idx;
            } else {
                ub = idx - 1;
            }
        }
        lst.insertAt(f, idx);
    }

    /**
     * Handles loaded features: it skips nulls and kinds 8, 3 and 21, and at view level 0 it drops
     * features whose bounding diagonal misses the enlarged view box. Survivors have their raw
     * points copied into the colors array and projected there, then are sorted into the style list
     * or pending by kind.
     */
    public final void clipFeatures(MapItem[] fs, MapViewWrapper mapView, MapRenderer renderer, MapModel features, RouteLabelPlacer routeSegmentLabelPlacer) {

        System.currentTimeMillis();
        missCount = 0;
        processedCount = 0;
        int total = fs == null ? 0 : fs.length;
        for (int i = 0; i < total; ++i) {
            TileFeatureData ps = (TileFeatureData) fs[i];
            if (ps == null) {
                continue;
            }
            // A RuntimeException while handling one feature skips only that feature, and the loop
            // carries on with the next one.
            try {
                boolean clip = true;
                final ObjectList puns = features.getStyle();
                final byte kind = ps.getKind();
                if (kind == 8 || kind == 3 || kind == 21) {
                    continue;
                }
                if (ps.loaded) {
                    final int[] coords = ps.rawPoints;
                    final int[] scaled = ps.colors;
                    if (coords == null || scaled == null) {
                        continue;
                    }
                    int count = ps.coordCount;
                    if (mapView.getLevel() == 0) {
                        if (ps.edges == null) {
                            // The corner array is built once and cached on the feature; corners 0
                            // and 2 give the diagonal used as a proxy for the whole shape.
                            ps.edges = GeoMath.boundsCorners(ps.rawPoints, ps.coordCount);
                        }
                        int x1 = ps.edges[0][0];
                        int y1 = ps.edges[0][1];
                        int x2 = ps.edges[2][0];
                        int y2 = ps.edges[2][1];
                        // A zero-length diagonal is treated as a miss, so the clip loop never
                        // starts with two equal points.
                        clip = x2 - x1 != 0 || y2 - y1 != 0;
                        if (clip) {
                            final int[][] grid = renderer.getGrid();
                            final int W = grid[2][0] - grid[0][0];
                            final int H = grid[2][1] - grid[0][1];
                            // A tenth of the width and height is added on each side, so a view
                            // 1000 units wide is widened by 100 on the left and on the right.
                            final int minx = grid[0][0] - W / 10;
                            final int miny = grid[0][1] - H / 10;
                            final int maxx = grid[2][0] + W / 10;
                            final int maxy = grid[2][1] + H / 10;
                            int outcode1 = computeOutcode(x1, y1, minx, miny, maxx, maxy);
                            int outcode2 = computeOutcode(x2, y2, minx, miny, maxx, maxy);
                            /*
                             * Cohen-Sutherland clipping of the diagonal against the
                             * view box enlarged by a tenth on each side
                             */
                            while ((outcode1 | outcode2) != 0) {
                                // Outcodes that share a bit lie beyond the same edge, so the line
                                // cannot cross the box. This check also ensures dx or dy is
                                // nonzero in the divisions below: for example, with bit 8 set on
                                // one end only, x2 is at least minx while x1 is below it.
                                if ((outcode1 & outcode2) != 0) {
                                    clip = false;
                                    break;
                                }
                                int dx = x2 - x1;
                                int dy = y2 - y1;
                                if (dx == 0 && dy == 0) {
                                    clip = false;
                                    break;
                                }
                                // Only one endpoint moves per pass: the first while it is outside,
                                // then the second. Each move lands on a box edge and its outcode
                                // is recomputed.
                                if (outcode1 != 0) {
                                    if ((outcode1 & 8) == 8) {
                                        y1 = dy * (minx - x1) / dx + y1;
                                        x1 = minx;
                                    } else if ((outcode1 & 4) == 4) {
                                        y1 = dy * (maxx - x1) / dx + y1;
                                        x1 = maxx;
                                    } else if ((outcode1 & 2) == 2) {
                                        x1 = dx * (miny - y1) / dy + x1;
                                        y1 = miny;
                                    } else if ((outcode1 & 1) == 1) {
                                        x1 = dx * (maxy - y1) / dy + x1;
                                        y1 = maxy;
                                    }
                                    outcode1 = computeOutcode(x1, y1, minx, miny, maxx, maxy);
                                    continue;
                                }
                                if ((outcode2 & 8) == 8) {
                                    y2 = dy * (minx - x2) / dx + y2;
                                    x2 = minx;
                                } else if ((outcode2 & 4) == 4) {
                                    y2 = dy * (maxx - x2) / dx + y2;
                                    x2 = maxx;
                                } else if ((outcode2 & 2) == 2) {
                                    x2 = dx * (miny - y2) / dy + x2;
                                    y2 = miny;
                                } else if ((outcode2 & 1) == 1) {
                                    x2 = dx * (maxy - y2) / dy + x2;
                                    y2 = maxy;
                                }
                                outcode2 = computeOutcode(x2, y2, minx, miny, maxx, maxy);
                            }
                        }
                    }
                    processedCount++;

                    if (clip) {
                        // count is a number of points, so count << 1 ints are copied as x,y pairs.
                        System.arraycopy(coords, 0, scaled, 0, count << 1);
                        if (mapView.projectPointsScaled(scaled, count, 1) == -1) {
                            continue;
                        }

                        // Labelled kinds are deferred to pending. Otherwise, because needsDeferral
                        // is false only for kinds 23 and 24, those two are sorted in directly.
                        // Label kinds 11–17 are sorted in and, unless the model is animating, also
                        // passed to the road-segment placer. Kind 25 is sorted in, and every other
                        // kind is dropped.
                        if (this.isSupported(kind)) {
                            this.pending.addElement(ps);
                        } else if (!this.needsDeferral(kind)) {
                            insertSorted(puns, ps);
                        } else if (isLabelType(kind)) {
                            insertSorted(puns, ps);
                            if (!features.isAnimated())
                                routeSegmentLabelPlacer.addRoadSegment(ps);
                        } else if (kind == 25)
                        {
                            insertSorted(puns, ps);
                        }                        
                    } else {
                        missCount++;
                    }
                } else {
                    if (false)
                    {
                        short[] points_index_range = null;
                        byte mode = this.level;
                        if (renderer.filterItems(points_index_range, renderer.getGrid(), ps.grid, points_index_range.length, mode, false, null) != null) {
                            if (!this.needsDeferral(kind)) {
                                this.dataSource.copyAll(points_index_range, null);
                                mapView.mapPoints(points_index_range, points_index_range.length);
                                if (this.isSupported(kind)) {
                                    this.pending.addElement(ps);
                                } else {
                                    insertSorted(puns, ps);
                                }
                            } else if (isLabelType(kind)) {
                                this.dataSource.copyAll(points_index_range, null);
                                mapView.mapPoints(points_index_range, points_index_range.length);
                                insertSorted(puns, ps);
                                routeSegmentLabelPlacer.addRoadSegment(ps);
                            }
                        }
                    }
                }
            } catch (RuntimeException ex) {
            }
        }
        System.currentTimeMillis();
        final ObjectList puns = features.getStyle();
        // Inserting at 0 from the last element backwards leaves the pending features at the front
        // in their original order: [A,B] ends up as [A,B,...].
        for (int i = this.pending.size() - 1; i >= 0; --i) {
            puns.insertAt(this.pending.elementAt(i), 0);
        }
        this.pending.removeAllElements();
    }

    private boolean isSupported(byte s_kind) {
        return this.projection.isLabeled(s_kind);
    }

    /**
     * True for every kind that is neither labelled nor 23 or 24.
     */
    private boolean needsDeferral(byte kind) {
        return !this.isSupported(kind) && kind != 23 && kind != 24;
    }

    /**
     * Handles a tile array for a grid: loaded tiles take their coordinates from loadPoints, and
     * other tiles take handle indices from the pool. After renderer filtering and projection, each
     * tile is queued or sorted in by its labelled flag and given a bounding box. As in
     * clipFeatures, the pending tiles are then moved to the front of the style list.
     */
    public final void processFeatures(MapItem[] ft, MapGrid grid, MapRenderer renderer, ObjectList puns, RouteLabelPlacer ci) {
        if (ft == null) {
            return;
        }
        MapViewWrapper mapView = new MapViewWrapper(grid, true);
        System.currentTimeMillis();
        final int depth = grid.getMaxValue();
        for (int n = 0; n < ft.length; ++n) {
            TileFeatureData tile = (TileFeatureData) ft[n];
            if (tile == null || tile.rawPoints == null || tile.rawPoints.length == 0) {
                continue;
            }
            if (tile == null) {
                continue;
            }
            final byte kind = tile.getKind();
            if (kind == 3 || kind == 21) {
                continue;
            }
            final boolean labeled = this.projection.isLabeled(tile.getKind());
            // Labelled kinds use mode 15 and others use mode 1; the mode is passed to filterItems
            // for unloaded tiles.
            int mode = labeled ? 15 : 1;
            if (tile.loaded) {
                int[] coords = tile.loadPoints(this.projection, this.dataIndex, depth);
                if (coords == null || coords.length == 0) {
                    continue;
                }
                int[][] grid2 = tile.grid;
                if (renderer.filterTiles(coords, renderer.getGrid(), grid2, tile) == null || kind == 3) {
                    continue;
                }
                int[] carr = tile.extra;
                // tile.priority is used as the point count of tile.extra, and the same count is
                // used when computing the bounding box below.
                int rc = mapView.projectPointsScaled(carr, tile.priority, 100);
                if (rc == -1) {
                    continue;
                }
                if (labeled) {
                    this.pending.addElement(tile);
                } else {
                    insertSorted(puns, tile);
                    RampLabelHelper.addCandidate(tile);
                    ci.addRoadSegment(tile);
                }
                computeBBox(tile, 100, carr, tile.priority);
            } else {
                short[] indices = tile.loadIndices(this.dataSource, this.projection, this.dataIndex, depth);
                if (renderer.filterItems(indices, renderer.getGrid(), tile.grid, indices.length, (byte) mode, true, tile) == null) {
                    continue;
                }
                indices = tile.indices;
                // Tiles left with two points or fewer after filtering are skipped.
                if (tile.priority <= 2) {
                    continue;
                }

                int count = tile.priority;
                for (int i = 0; i < count; ++i) {
                    short newIndex = indices[i];
                    mapView.mapView.computeIndex(newIndex, 0, 100);
                }
                if (labeled) {
                    this.pending.addElement(tile);
                } else {
                    insertSorted(puns, tile);
                    ci.addRoadSegment(tile);
                    RampLabelHelper.addCandidate(tile);
                }
                count = tile.priority;
                int x0 = this.dataSource.getSlot(indices[0], (byte) 0);
                int y0 = this.dataSource.getSlot(indices[0], (byte) 1);
                int x0p = this.projection.scaleFor(x0, 100);
                int y0p = this.projection.scaleFor(y0, 100);
                int minx = Integer.MAX_VALUE;
                int maxx = Integer.MIN_VALUE;
                int miny = Integer.MAX_VALUE;
                int maxy = Integer.MIN_VALUE;
                // project relative to the first point and store the result back into the pool
                for (int i = 0; i < count; ++i) {
                    int px = this.dataSource.getSlot(indices[i], (byte) 0);
                    int py = this.dataSource.getSlot(indices[i], (byte) 1);
                    int mx = this.projection.scaleFor(px - x0, 100) + x0p;
                    int my = this.projection.scaleFor(py - y0, 100) + y0p;
                    this.dataSource.setSlot(mx, my, indices[i]);
                    if (mx < minx) {
                        minx = mx;
                    }
                    if (mx > maxx) {
                        maxx = mx;
                    }
                    if (my < miny) {
                        miny = my;
                    }
                    if (my > maxy) {
                        maxy = my;
                    }
                }

                // The tile's grid corners are replaced with the box around the projected points.
                tile.grid = GeoMath.rectCorners(minx, miny, maxx, maxy);
            }
        }
        for (int i = this.pending.size() - 1; i >= 0; --i) {
            puns.insertAt(this.pending.elementAt(i), 0);
        }
        this.pending.removeAllElements();
    }

    /**
     * Label kinds are 11 through 17 inclusive.
     */
    private static final boolean isLabelType(byte caption_type) {
        return caption_type >= 11 && caption_type <= 17;
    }
}
