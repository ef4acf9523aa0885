/*
 * Holds a route built from an array of RouteInfo2 segments and answers queries about it:
 * remaining-time estimates, total length, bounding box and a load check. setSegments must come
 * before loadTables, getBoundingBox and getStartIndex, because each of them walks the array.
 * loadTables lets each segment load its links and stamps each segment with the length from its
 * start to the route's end. Total length and bounding box are worked out on first request and
 * cached, so later changes to the segment array do not show in them. The other setters only store
 * values that the matching getters hand back.
 */
package com.fenvovel.route;

import java.util.Hashtable;

import com.fenvovel.framework.data.BitOps;
import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.framework.route.RouteResult;
import com.fenvovel.framework.route.RouteEdge;
import com.fenvovel.framework.route.RouteInfo2;
import com.fenvovel.framework.util.GeoMath;

public final class DefaultRoute implements RouteResult {
    /**
     * Taken from values[21] in loadTables and 0 until then.
     */
    protected int duration;
    private RouteInfo2[] segments;
    private int index;
    private int count;
    private int depth;
    private boolean finished;
    /**
     * Sum of segment lengths cached by getStartIndex; -1 means it has not been computed yet.
     */
    private int totalLength;
    private long timestamp;
    private int time;
    /**
     * Length given by setCost; -1 means unset, and getDistance then falls back to getStartIndex.
     */
    private int cost;
    /**
     * Corner array cached by getBoundingBox after its first call.
     */
    int[][] bounds;
    DataBuffer record;
    /**
     * Extra time and the distance it spans, set together by setBounds; findSegment adds a share of
     * this time only when both values are positive.
     */
    private int extraTime;
    private int extraDistance;
    private int startEdge;
    private int endEdge;
    boolean valid;

    public DefaultRoute() {
        this.totalLength = -1;
        this.startEdge = 0;
        this.endEdge = 0;
        this.time = 0;
        this.cost = -1;
        this.valid = false;
    }

    @Override
    public final int getSegmentCount() {
        return this.segments == null ? 0 : this.segments.length;
    }

    /**
     * Estimates the rest of the route from segment idx, edge offset and section foot, less trail.
     * Each segment adds length * 10 / speed (its scale, the step's speed that the server sends; its
     * getSpeed is the length from its start to the route's end), using the given speed when byTime
     * is set, so a speed of 0 throws ArithmeticException.
     */
    @Override
    public final int findSegment(int idx, int offset, int foot, int trail, boolean byTime, int speed) {
        RouteInfo2 link = this.getSegment(idx);
        if (link == null) {
            // A missing segment gives 60000, the same value a short positive estimate is raised to
            // below; this covers an unset segment array and any idx out of range.
            return 60000;
        } else {
            int total = link.getTotalLength();

            int tick;
            RouteEdge string;
            // Drop the lengths of the edges already passed within the current segment; a null edge
            // counts as zero length.
            for (tick = 0; tick < offset; ++tick) {
                string = link.getSegment(tick);
                if (string != null) {
                    total -= string.getLength();
                }
            }

            string = link.getSegment(offset);
            if (string != null) {
                // Then drop the first foot cost entries of the current edge, which covers the part
                // of that edge already passed.
                for (tick = 0; tick < foot; ++tick) {
                    total -= string.getCost(tick);
                }
            }

            total -= trail;
            // tick carries the remaining distance forward, while time adds up the matching
            // duration.
            tick = total;
            int time = total * 10 / (byTime ? speed : link.getScale()) + 0;

            int index;
            for (index = idx + 1; index < this.getSegmentCount(); ++index) {
                link = this.getSegment(index);
                if (link != null) {
                    tick += link.getTotalLength();
                    // Integer division is done per segment, so each segment's time is rounded down
                    // before it is added; lengths 250 and 130 at scale 50 give 50 + 26 = 76.
                    time += link.getTotalLength() * 10 / (byTime ? speed : link.getScale());
                }
            }

            // Extra time is added in full when the remaining distance exceeds extraDistance and
            // pro rata otherwise; extraTime 120 over extraDistance 1000 with 500 left adds 120 *
            // 500 / 1000 = 60.
            if (this.extraTime > 0 && tick > 0 && this.extraDistance > 0) {
                if (tick > this.extraDistance) {
                    time += this.extraTime;
                } else {
                    time += this.extraTime * tick / this.extraDistance;
                }
            }

            // Scaled to thousands with a floor: 0 stays 0, any sum from 1 to 59 becomes 60000, and
            // 90 becomes 90000; a sum above Integer.MAX_VALUE / 1000 overflows in the
            // multiplication.
            index = time == 0 ? 0 : (time < 60 ? '\uea60' : 1000 * time);
            return index;
        }
    }

    @Override
    public final int countNodes(boolean byTime, int speed) {
        // Estimate for the whole route, starting at segment 0 with nothing passed yet.
        return this.findSegment(0, 0, 0, 0, byTime, speed);
    }

    @Override
    public final RouteInfo2 getSegment(int index) {
        // Returns null instead of throwing when the array is null or the index lies outside it.
        return this.segments != null && index >= 0 && index < this.segments.length ? this.segments[index] : null;
    }

    @Override
    public final void setBounds(int extraTime, int extraDistance) {
        this.extraTime = extraTime;
        this.extraDistance = extraDistance;
    }

    @Override
    public final void setPoint(int extent, int edgeId, int points) {
        this.startEdge = extent;
        this.endEdge = edgeId;
        this.time = points;
    }

    @Override
    public final void setTimestamp(long time) {
        this.timestamp = time;
    }

    @Override
    public final void loadRecord(DataBuffer rec) {
        this.record = rec;
    }

    @Override
    public final void loadTables(Hashtable table1, Hashtable table2, int[] values, BitOps dataReader) {
        int index;
        for (index = 0; index < this.segments.length; ++index) {
            // The flag is true only for the last segment, so loadLinks can tell the route's final
            // segment apart; the segment array must be set and must hold no nulls.
            this.segments[index].loadLinks(index == this.segments.length - 1, table1, table2, values);
        }

        index = 0;

        // each segment gets the length from its start to the end of the route
        for (int idx = this.segments.length - 1; idx >= 0; --idx) {
            // Running sum from the end backwards: segments of length 100, 200 and 300 get 600, 500
            // and 300.
            index += this.segments[idx].getTotalLength();
            this.segments[idx].setSpeed(index);
        }

        // values must hold at least 22 entries.
        this.duration = values[21];
    }

    @Override
    public final void setFinished(boolean completed) {
        this.finished = completed;
    }

    @Override
    public final void setSegments(RouteInfo2[] segments) {
        this.segments = segments;
    }

    @Override
    public final void setIndex(int routeIndex) {
        this.index = routeIndex;
    }

    @Override
    public final void setValid(boolean valid) {
        this.valid = valid;
    }

    @Override
    public final RouteInfo2[] getSegments() {
        return this.segments;
    }

    @Override
    public final int getCount() {
        return this.index;
    }

    @Override
    public final void setCount(int count) {
        this.count = count;
    }

    @Override
    public final long getTimestamp() {
        return this.timestamp;
    }

    @Override
    public final void setDepth(int depth) {
        this.depth = depth;
    }

    @Override
    public final int getCost() {
        return this.count;
    }

    @Override
    public final void setCost(int cost) {
        this.cost = cost;
    }

    @Override
    public final int getTotalCost() {
        return this.depth;
    }

    @Override
    public final int getDuration() {
        return this.duration;
    }

    @Override
    public final int[][] getBoundingBox() {
        // Computed once; with no segments the MAX/MIN sentinels are passed to GeoMath.rectCorners
        // unchanged, and every segment must be non-null, unlike in getStartIndex.
        if (this.bounds == null) {
            int minX = Integer.MAX_VALUE;
            int minY = Integer.MAX_VALUE;
            int maxX = Integer.MIN_VALUE;
            int maxY = Integer.MIN_VALUE;

            for (int idx = 0; idx < this.getSegmentCount(); ++idx) {
                RouteInfo2 link = this.getSegment(idx);
                if (link.getMinX() < minX) {
                    minX = link.getMinX();
                }

                if (link.getMaxX() > maxX) {
                    maxX = link.getMaxX();
                }

                if (link.getMinY() < minY) {
                    minY = link.getMinY();
                }

                if (link.getMaxY() > maxY) {
                    maxY = link.getMaxY();
                }
            }

            this.bounds = GeoMath.rectCorners(minX, minY, maxX, maxY);
        }

        return this.bounds;
    }

    @Override
    public final boolean isLoaded() {
        // Returns true when the array is missing or any entry is null or reports isLoaded false,
        // and false only when every segment reports isLoaded true.
        if (this.segments != null) {
            for (int idx = this.segments.length - 1; idx >= 0; --idx) {
                if (this.segments[idx] == null || !this.segments[idx].isLoaded()) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    @Override
    public final int getStartIndex() {
        // Cached on the first call with null entries skipped; the array must be set, and a later
        // setSegments leaves the cached sum in place.
        if (this.totalLength == -1) {
            this.totalLength = 0;

            for (int idx = 0; idx < this.segments.length; ++idx) {
                if (this.segments[idx] != null) {
                    this.totalLength += this.segments[idx].getTotalLength();
                }
            }
        }

        return this.totalLength;
    }

    @Override
    public final int getEndIndex() {
        return this.startEdge;
    }

    @Override
    public final int getMinIndex() {
        return this.endEdge;
    }

    @Override
    public final int getMaxIndex() {
        return this.time;
    }

    @Override
    public final boolean isFinished() {
        return this.finished;
    }

    @Override
    public final int getDistance() {
        // The route's length: what setCost gave, else (-1, nothing calls setCost) its parts' lengths.
        return this.cost == -1 ? this.getStartIndex() : this.cost;
    }

    @Override
    public final DataBuffer getRecord() {
        return this.record;
    }

    @Override
    public final int getWidth() {
        return this.extraTime;
    }

    @Override
    public final int getHeight() {
        return this.extraDistance;
    }

    @Override
    public final boolean isComplete() {
        return this.valid;
    }
}
