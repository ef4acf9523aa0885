/*
 * Clips point rings against a boundary polygon for map drawing. render resets cached state and
 * loads the boundary vertices from a MapGrid. filterTiles clips rings of interleaved int
 * coordinates, and filterItems clips rings of HandlePool slot handles, through clipShorts for
 * polygons. Each clip first asks classify whether a set of test points lies wholly inside or
 * wholly outside the boundary, and then copies or rejects the ring outright. Otherwise it clips
 * edge by edge in two buffers, swapped after each pass under one lock. Vertex keys and the current
 * tile are built lazily and cleared by reset.
 */
package com.fenvovel.map60;

import com.fenvovel.app.android.fido.FenvoVel;
import com.fenvovel.framework.data.HandlePool;
import com.fenvovel.framework.map.LongIndex;
import com.fenvovel.framework.map.MapGrid;
import com.fenvovel.framework.map.MapItem;
import com.fenvovel.framework.map.MapRenderer;
import com.fenvovel.framework.map.ZoomLevels;

import java.util.Vector;

public final class PolygonClipper implements MapRenderer {
    /**
     * Static counters shared by every instance, counting clip calls that rejected their input,
     * passed it whole, or split it.
     */
    private static int inCount;
    private static int outCount;
    private static int splitCount;
    /**
     * Boundary vertices as x,y pairs loaded by render; null after reset until render runs.
     */
    private int[][] vertices;
    private LongIndex cachedRange;
    /**
     * Packed form of vertices, filled lazily by computeVertexKeys and dropped by reset.
     */
    private long[] vertexKeys;
    /**
     * Level from render, raised to at least 2 when coefficient is set; passed to BoundaryRegion
     * and to zoomFor.
     */
    private int level;
    private boolean closed;
    /**
     * Guards the four working buffers, which every split clip and release read or replace.
     */
    private Object lock = new Object();
    /**
     * Returned by getState; set by setLayer, and render may override it.
     */
    private int limit = 0;
    private Vector entries = new Vector();
    private HandlePool dataSource;
    private ZoomLevels projection;
    /**
     * Pool slot handles of kind 12 used as working rings for slot clipping. Each pass reads
     * bufferA and writes bufferB, and the two are then swapped so bufferA holds the latest ring.
     */
    private short[] bufferA;
    private short[] bufferB;
    /**
     * Int counterparts used by filterTiles, holding interleaved x,y pairs.
     */
    private int[] intBufferA;
    private int[] intBufferB;

    public PolygonClipper(HandlePool dataSource, ZoomLevels projection) {
        this.dataSource = dataSource;
        this.projection = projection;
        this.bufferA = dataSource.allocateMany((byte) 12, 200);
        this.bufferB = dataSource.allocateMany((byte) 12, 200);
        this.intBufferA = new int[200];
        this.intBufferB = new int[200];
        this.reset();
    }

    // Returns -1 or 1 when the points lie wholly on one side of the polygon, 0 when they have to be clipped.
    private int classify(int[][] polygon, int[][] points) {
        if (points != null) {
            boolean allInside = true;
            boolean allOutside = true;
            for (int i = 0; i < points.length; i++) {
                int px = points[i][0];
                int py = points[i][1];
                boolean intersected = false;
                for (int j = 0; j < polygon.length; j++) {
                    int ax = polygon[j][0];
                    int ay = polygon[j][1];
                    int k = (j + 1) % polygon.length;
                    int bx = polygon[k][0];
                    int by = polygon[k][1];
                    long cross = (long) (by - ay) * (px - ax) - (long) (py - ay) * (bx - ax);
                    if (cross < 0L) {
                        intersected = true;
                        break;
                    }
                }
                if (intersected) {
                    allInside = false;
                } else {
                    allOutside = false;
                }
                // Returns as soon as one point is in and another is out, without testing the rest.
                if (!allInside && !allOutside) {
                    return 0;
                }
            }
            // When every point is outside, -1 needs an edge for which every point gives a negative
            // cross product; otherwise the ring falls through to 0. An empty points array
            // leaves both flags true and meets this on the first edge of a non-empty polygon.
            if (allOutside) {
                for (int j = 0; j < polygon.length; j++) {
                    int ax = polygon[j][0];
                    int ay = polygon[j][1];
                    int k = (j + 1) % polygon.length;
                    int bx = polygon[k][0];
                    int by = polygon[k][1];
                    long vx = bx - ax;
                    long vy = by - ay;
                    boolean belowAB = true;
                    for (int m = 0; belowAB && m < points.length; m++) {
                        int px = points[m][0];
                        int py = points[m][1];
                        long cross = (px - ax) * vy - (py - ay) * vx;
                        if (cross < 0L) {
                            belowAB = true;
                        } else {
                            belowAB = false;
                        }
                    }
                    if (belowAB) {
                        return -1;
                    }
                }
            }
            // 1 needs every point to lie inside every edge.
            if (allInside) {
                return 1;
            }
        }
        return 0;
    }

    /**
     * The size argument is the old array. Its contents are copied to the front of a new array of
     * the desired length; a desired length below the old length makes arraycopy throw
     * IndexOutOfBoundsException.
     */
    private static int[] growIntArray(int[] size, int desired) {
        int[] result = new int[desired];
        System.arraycopy(size, 0, result, 0, size.length);
        return result;
    }

    /**
     * Same as growIntArray for handle arrays; the new tail holds zeros until the caller allocates
     * handles into it.
     */
    private static short[] growShortArray(short[] size, int desired) {
        short[] result = new short[desired];
        System.arraycopy(size, 0, result, 0, size.length);
        return result;
    }

    /**
     * Clips a ring of slot handles whose first point is not repeated at the end. It returns a
     * closed copy allocated with outType, or null when classify rejects the ring. When item is
     * given, the closed ring goes into the item's alternate points, grown as needed, with its
     * length set through setLevel, and an empty array is returned instead.
     */
    private short[] clipShorts(short[] shorts, int[][] clipPolygon, int[][] clipPoints, byte outType, MapItem item) {
        int status = this.classify(clipPolygon, clipPoints);
        short[] result;
        if (status == -1) {
            ++outCount;
            result = null;
        } else if (status == 1) {
            ++inCount;
            if (item == null) {
                // One longer than the input, so the first point can be repeated as the closing
                // point: four handles give five.
                result = this.dataSource.allocateMany(outType, shorts.length + 1);
                this.dataSource.copyAll(shorts, result);
                this.dataSource.copySlot(shorts[0], result[shorts.length]);
            } else {
                short[] altPoints = item.getAltPoints();
                // Only the missing tail gets new handles, of kind 29; the handles the item already
                // holds are copied over unchanged.
                if (altPoints.length < shorts.length + 1) {
                    int oldLength = altPoints.length;
                    altPoints = growShortArray(altPoints, shorts.length + 1);
                    this.dataSource.allocateInto((byte) 29, altPoints, oldLength, altPoints.length - oldLength);
                    item.setPoints(altPoints);
                }
                this.dataSource.copyAll(shorts, altPoints);
                this.dataSource.copySlot(shorts[0], altPoints[shorts.length]);
                item.setLevel(shorts.length + 1);
                result = new short[0];
            }
        } else {
            ++splitCount;
            int count = shorts.length;
            synchronized (this.lock) {
                // Precedence makes this (count + 1) << 1, so for 5 points both buffers are grown
                // to at least 12 handles when smaller.
                if (this.bufferA.length < count + 1 << 1) {
                    this.growBuffers(count + 1 << 1);
                }
                this.dataSource.copyRange(shorts, 0, this.bufferA, 0, count);
                int bufferIndex = 0;
                // Clips the ring against each polygon edge in turn, swapping the two buffers after each pass.
                for (int i = 0; i < clipPolygon.length; i++) {
                    int[] edgeStart = clipPolygon[i];
                    int[] edgeEnd = clipPolygon[(i + 1) % clipPolygon.length];
                    long lastValue = 0L;
                    int loopLimit = count + 1;
                    bufferIndex = 0;
                    int lastY = 0;
                    int lastX = 0;
                    for (int idx = 0; idx < loopLimit; idx++) {
                        // Index count wraps to handle 0 so the closing edge from the last point
                        // back to the first is tested. At index 0 only the side value is recorded,
                        // so the first point is emitted when it is revisited at the end.
                        short slot = this.bufferA[idx == count ? 0 : idx];
                        int currentX = this.dataSource.getSlot(slot, (byte) 0);
                        int currentY = this.dataSource.getSlot(slot, (byte) 1);
                        long value = (long) (edgeEnd[1] - edgeStart[1]) * (currentX - edgeStart[0])
                                - (long) (edgeEnd[0] - edgeStart[0]) * (currentY - edgeStart[1]);
                        if (idx > 0) {
                            // A strict sign change between the previous and current point means
                            // the segment crosses the edge line; a point exactly on the line, with
                            // value 0, adds no crossing.
                            if (value < 0L && lastValue > 0L || value > 0L && lastValue < 0L) {
                                long delta = value - lastValue;
                                // The crossing lies value / (value - lastValue) of the way from
                                // the current point back to the previous one. It is worked in
                                // tenths and passed to scaleFor with 10. Example: value -3,
                                // lastValue 6, currentY 0 and lastY 9 give 10 * -3 * 9 / -9 = 30
                                // tenths, a third of the way.
                                int computedY = this.projection.scaleFor(currentY * 10 + 10L * value * (lastY - currentY) / delta, 10);
                                int computedX = this.projection.scaleFor(10L * value * (lastX - currentX) / delta + currentX * 10, 10);
                                this.dataSource.setSlot(computedX, computedY, this.bufferB[bufferIndex]);
                                ++bufferIndex;
                            }
                            // Points on or inside the edge are kept after any crossing, so the
                            // output follows the input order.
                            if (value >= 0L) {
                                this.dataSource.copySlot(slot, this.bufferB[bufferIndex]);
                                ++bufferIndex;
                            }
                        }
                        lastY = currentY;
                        lastX = currentX;
                        lastValue = value;
                    }
                    short[] temp = this.bufferA;
                    this.bufferA = this.bufferB;
                    this.bufferB = temp;
                    // The next edge clips only what this pass kept; once this reaches 0, later
                    // passes emit nothing.
                    count = bufferIndex;
                }
                // Repeats the first point at the end to close the ring; an empty result gets no
                // closing point.
                if (bufferIndex > 0) {
                    this.dataSource.copySlot(this.bufferA[0], this.bufferA[bufferIndex]);
                    ++bufferIndex;
                }
                if (item == null) {
                    short[] output = this.dataSource.allocateMany(outType, bufferIndex);
                    result = this.dataSource.copyRange(this.bufferA, 0, output, 0, bufferIndex);
                } else {
                    short[] altPoints = item.getAltPoints();
                    if (altPoints.length < bufferIndex) {
                        int oldLength = altPoints.length;
                        altPoints = growShortArray(altPoints, bufferIndex);
                        this.dataSource.allocateInto((byte) 29, altPoints, oldLength, altPoints.length - oldLength);
                        item.setPoints(altPoints);
                    }
                    this.dataSource.copyRange(this.bufferA, 0, altPoints, 0, bufferIndex);
                    item.setLevel(bufferIndex);
                    result = new short[0];
                }
            }
        }
        return result;
    }

    /**
     * Grows both working rings to newSize, keeping their existing handles and allocating kind 12
     * handles for the new tail only.
     */
    private void growBuffers(int newSize) {
        int oldLength = this.bufferA.length;
        this.bufferA = growShortArray(this.bufferA, newSize);
        this.dataSource.allocateInto((byte) 12, this.bufferA, oldLength, this.bufferA.length - oldLength);
        oldLength = this.bufferB.length;
        this.bufferB = growShortArray(this.bufferB, newSize);
        this.dataSource.allocateInto((byte) 12, this.bufferB, oldLength, this.bufferB.length - oldLength);
    }

    private void reset() {
        // Clears everything derived from the current boundary, so computeVertexKeys and
        // getCurrentTile rebuild from the next vertices.
        this.entries.removeAllElements();
        this.vertexKeys = null;
        this.vertices = null;
        this.cachedRange = null;
    }

    /**
     * Packs each vertex's x and y into one long with packLongs. The keys are computed once and
     * reused until reset, and are null while no vertices are loaded.
     */
    private long[] computeVertexKeys() {
        if (this.vertexKeys == null) {
            int[][] vertices = this.vertices;
            long[] keys;
            if (vertices == null) {
                keys = null;
            } else {
                keys = new long[vertices.length];
                for (int i = 0; i < vertices.length; ++i) {
                    keys[i] = FenvoVel.OrientationChangeCallback.packLongs(vertices[i][0], vertices[i][1]);
                }
            }
            this.vertexKeys = keys;
        }
        return this.vertexKeys;
    }

    @Override
    public final int computeIndex(int x, int y, int minX, int minY, int maxX, int maxY) {
        // Builds a four-bit outcode against the rectangle: x < minX gives 8, x > maxX gives 4, y <
        // minY gives 2, y > maxY gives 1. A point past minX and maxY gives 8 | 1 = 9; 0 means
        // inside or on the border.
        return (x < minX ? 8 : 0) | (x > maxX ? 4 : 0) | (y < minY ? 2 : 0) | (y > maxY ? 1 : 0);
    }

    @Override
    public final LongIndex findTile(long vertex) {
        // Builds a new region on every call from the packed vertices, the level, and the zoom
        // chosen for level and closed; getCurrentTile caches the one for vertex 0.
        return new BoundaryRegion(this.computeVertexKeys(), vertex, this.level, this.projection.zoomFor(this.level, this.closed));
    }

    @Override
    public final void setLayer(int layer) {
        this.limit = layer;
    }

    @Override
    public final void render(MapGrid map, int height, boolean coefficient, boolean zoom) {
        // Resets first because the boundary changes. With coefficient set, limit falls back to 28
        // if not positive and height is raised to at least 2; otherwise limit becomes 0.
        this.reset();
        if (coefficient) {
            if (this.limit <= 0) {
                this.limit = 28;
            }
            if (height < 2) {
                height = 2;
            }
        } else {
            this.limit = 0;
        }
        this.level = height;
        this.closed = zoom;
        // This grid copy becomes the boundary that classify and the clip passes work against.
        this.vertices = map.getGridCopy(coefficient);
    }

    @Override
    public final int[] filterTiles(int[] indices, int[][] boundary, int[][] entity, MapItem relicate) {
        int[] result;
        // Rejects a null or empty ring before classify, returning null as for a ring wholly
        // outside.
        if (indices == null || indices.length == 0) {
            result = null;
            return result;
        }
        int status = this.classify(boundary, entity);
        if (status == -1) {
            ++outCount;
            result = null;
        } else if (status == 1) {
            ++inCount;
            if (relicate == null) {
                // Appends the first x,y pair to close the ring: 8 ints (4 points) become 10.
                int[] output = new int[indices.length + 2];
                System.arraycopy(indices, 0, output, 0, indices.length);
                output[indices.length] = indices[0];
                output[indices.length + 1] = indices[1];
                result = output;
            } else {
                int[] altIndices = relicate.getFlagsArray();
                // A longer existing array is reused as is, so only its first indices.length + 2
                // entries are meaningful.
                if (altIndices.length < indices.length + 2) {
                    int[] newIndices = new int[indices.length + 2];
                    relicate.setIndices(newIndices);
                    altIndices = newIndices;
                }
                System.arraycopy(indices, 0, altIndices, 0, indices.length);
                altIndices[indices.length] = indices[0];
                altIndices[indices.length + 1] = indices[1];
                // Point count including the closing point: 8 ints give 1 + 4 = 5.
                relicate.setLevel(1 + (indices.length >> 1));
                result = altIndices;
            }
        } else {
            ++splitCount;
            // indices holds interleaved x,y, so 10 ints are 5 points.
            int pointLength = indices.length >> 1;
            synchronized (this.lock) {
                // Needs (pointLength + 1) << 2 ints: for 5 points both buffers grow to at least 24
                // when smaller, keeping their contents.
                if (this.intBufferA.length < pointLength + 1 << 2) {
                    int size = pointLength + 1 << 2;
                    this.intBufferA = growIntArray(this.intBufferA, size);
                    this.intBufferB = growIntArray(this.intBufferB, size);
                }
                System.arraycopy(indices, 0, this.intBufferA, 0, pointLength << 1);
                int clipCount = 0;
                // Clips the ring against each boundary edge in turn, swapping the two buffers after each pass.
                for (int i = 0; i < boundary.length; ++i) {
                    int[] edgeStart = boundary[i];
                    int[] edgeEnd = boundary[(i + 1) % boundary.length];
                    long lastValue = 0L;
                    int loopLimit = pointLength + 1;
                    clipCount = 0;
                    int lastY = 0;
                    int lastX = 0;
                    for (int j = 0; j < loopLimit; ++j) {
                        // Point j starts at int 2j; j equal to pointLength wraps to the first
                        // point so the closing edge is tested.
                        int idx = (j == pointLength ? 0 : j) << 1;
                        int px = this.intBufferA[idx];
                        int py = this.intBufferA[idx + 1];
                        long value = (long) (edgeEnd[1] - edgeStart[1]) * (px - edgeStart[0])
                                - (long) (edgeEnd[0] - edgeStart[0]) * (py - edgeStart[1]);
                        if (j > 0) {
                            // Same crossing test and tenths interpolation as in clipShorts, but
                            // the x,y pair is written straight into intBufferB.
                            if (value < 0L && lastValue > 0L || value > 0L && lastValue < 0L) {
                                long delta = value - lastValue;
                                int computedY = this.projection.scaleFor(py * 10 + 10L * value * (lastY - py) / delta, 10);
                                int computedX = this.projection.scaleFor(10L * value * (lastX - px) / delta + px * 10, 10);
                                int offset = clipCount << 1;
                                this.intBufferB[offset] = computedX;
                                this.intBufferB[offset + 1] = computedY;
                                ++clipCount;
                            }
                            if (value >= 0L) {
                                int offset = clipCount << 1;
                                this.intBufferB[offset] = this.intBufferA[idx];
                                this.intBufferB[offset + 1] = this.intBufferA[idx + 1];
                                ++clipCount;
                            }
                        }
                        lastY = py;
                        lastX = px;
                        lastValue = value;
                    }
                    int[] tmp = this.intBufferA;
                    this.intBufferA = this.intBufferB;
                    this.intBufferB = tmp;
                    pointLength = clipCount;
                }
                // Closes the ring by repeating the first pair; clipCount then includes the closing
                // point.
                if (clipCount > 0) {
                    int end = clipCount << 1;
                    this.intBufferA[end] = this.intBufferA[0];
                    this.intBufferA[end + 1] = this.intBufferA[1];
                    ++clipCount;
                }
                if (relicate == null) {
                    // A fresh array sized exactly to the clipped ring, or else the item's array
                    // when it is large enough, with setLevel recording the point count.
                    result = new int[clipCount << 1];
                } else {
                    int[] altIndices = relicate.getFlagsArray();
                    if (altIndices.length < clipCount << 1) {
                        altIndices = new int[clipCount << 1];
                        relicate.setIndices(altIndices);
                    }
                    relicate.setLevel(clipCount);
                    result = altIndices;
                }
                System.arraycopy(this.intBufferA, 0, result, 0, clipCount << 1);
            }
        }
        return result;
    }

    @Override
    public final short[] filterItems(short[] points, int[][] boundary, int[][] entity, int extendedPoints, byte pointType, boolean polygon, MapItem relicate) {
        short[] result;
        if (points == null || extendedPoints == 0) {
            result = null;
            return result;
        }
        if (polygon) {
            result = this.clipShorts(points, boundary, entity, pointType, relicate);
        } else {
            int status = this.classify(boundary, entity);
            if (status == 0) {
                status = 1;
            }
            int points2 = polygon ? extendedPoints + 1 : extendedPoints;
            if (status == -1) {
                ++outCount;
                result = null;
            } else if (status == 1) {
                result = new short[0];
            } else {
                ++splitCount;
                synchronized (this.lock) {
                    try {
                        if (this.bufferA.length < extendedPoints << 1) {
                            this.growBuffers(extendedPoints << 1);
                        }
                        this.dataSource.copyRange(points, 0, this.bufferA, 0, extendedPoints);
                        int bufferIndex = 0;
                        for (int i = 0; i < boundary.length; ++i) {
                            int[] edgeStart = boundary[i];
                            int[] edgeEnd = boundary[(i + 1) % boundary.length];
                            long lastValue = 0L;
                            bufferIndex = 0;
                            int lastY = 0;
                            int lastX = 0;
                            for (int j = 0; j < points2; ++j) {
                                short slot;
                                if (j == extendedPoints) {
                                    slot = this.bufferA[0];
                                } else {
                                    slot = this.bufferA[j];
                                }
                                int currentX = this.dataSource.getSlot(slot, (byte) 0);
                                int currentY = this.dataSource.getSlot(slot, (byte) 1);
                                long value = (long) (edgeEnd[1] - edgeStart[1]) * (currentX - edgeStart[0])
                                        - (long) (edgeEnd[0] - edgeStart[0]) * (currentY - edgeStart[1]);
                                if (j > 0) {
                                    if (value < 0L && lastValue > 0L || value > 0L && lastValue < 0L) {
                                        long delta = value - lastValue;
                                        int computedY = this.projection.scaleFor(currentY * 10 + 10L * value * (lastY - currentY) / delta, 10);
                                        int computedX = this.projection.scaleFor(10L * value * (lastX - currentX) / delta + currentX * 10, 10);
                                        this.dataSource.setSlot(computedX, computedY, this.bufferB[bufferIndex]);
                                        ++bufferIndex;
                                    }
                                    if (value >= 0L) {
                                        this.dataSource.copySlot(slot, this.bufferB[bufferIndex]);
                                        ++bufferIndex;
                                    }
                                }
                                lastY = currentY;
                                lastX = currentX;
                                lastValue = value;
                            }
                            short[] tmp = this.bufferA;
                            this.bufferA = this.bufferB;
                            this.bufferB = tmp;
                            extendedPoints = bufferIndex;
                        }
                        if (polygon && bufferIndex > 0) {
                            this.dataSource.copySlot(this.bufferA[0], this.bufferA[bufferIndex]);
                            ++bufferIndex;
                        }
                        short[] output = this.dataSource.allocateMany(pointType, bufferIndex);
                        result = this.dataSource.copyRange(this.bufferA, 0, output, 0, bufferIndex);
                    } catch (Throwable throwable) {
                        result = null;
                    }
                }
            }
        }
        return result;
    }

    @Override
    public final int[][] getGrid() {
        return this.vertices;
    }

    @Override
    public final LongIndex getCurrentTile() {
        // Built once for vertex 0 and kept until reset.
        if (this.cachedRange == null) {
            this.cachedRange = this.findTile(0L);
        }
        return this.cachedRange;
    }

    @Override
    public final int getState() {
        return this.limit;
    }

    @Override
    public final void release() {
        // Taken under the lock so the buffers are not released while another call is clipping with
        // them. The handles of both rings are returned as kind 12, and the int rings are replaced
        // with fresh 200-entry arrays.
        synchronized (this.lock) {
            this.dataSource.releaseAll(this.bufferA, (byte) 12);
            this.dataSource.releaseAll(this.bufferB, (byte) 12);
            this.intBufferA = new int[200];
            this.intBufferB = new int[200];
        }
    }
}
