/*
 * Builds a route with a single segment from a compact binary record of points and exposes it
 * through the RouteResult interface. The constructor decodes the record into one RouteEdge, wraps
 * it in one RouteInfo2 and computes its bounds once. Most other methods give fixed answers (zero,
 * false) or do nothing. Only the record, the route index, the finished flag, the point triple and
 * the cost are stored and handed back.
 */
package com.fenvovel.route;

import java.util.Hashtable;

public final class FixedRoute implements com.fenvovel.framework.route.RouteResult {
    private int index;
    private com.fenvovel.framework.route.RouteInfo2[] segments;
    private boolean finished;
    private com.fenvovel.framework.data.DataBuffer record;
    private int endEdge;
    private int startEdge;
    private int cost;
    private int time;
    private int[][] bounds;

    public FixedRoute(byte[] recordData, com.fenvovel.framework.data.BitOps dataReader) {
        this.startEdge = 0;
        this.endEdge = 0;
        this.time = 0;
        this.cost = -1;
        // The record is a 10-byte header (two ints and a short) followed by one byte pair per
        // step; the first point is the origin, so there is one more point than there are pairs. A
        // 16-byte record gives 16 / 2 - 4 = 4 points: the origin plus 3 steps read from bytes 10
        // to 15.
        int pairCount = recordData.length / 2 - 4;
        com.fenvovel.framework.route.RouteEdge edge = new com.fenvovel.framework.route.RouteEdge();
        edge.setOrder(-1);
        edge.setSegmentLength(pairCount);
        int[] coordBuffer = new int[pairCount << 1];
        int cursor = 0;
        int originX = dataReader.readInt(recordData, 0);
        int originY = dataReader.readInt(recordData, 4);
        int scale = dataReader.getShort(recordData, 8);
        int deltaX = originX;
        int deltaY = originY;

        // each following point is stored as a pair of signed byte deltas multiplied by the scale
        for (int idx = 0; idx < pairCount; ++idx) {
            coordBuffer[cursor] = deltaX;
            coordBuffer[cursor + 1] = deltaY;
            // The last point reads no step, so the reads stop at the end of the record; with 4
            // points they fall at offsets 10/11, 12/13 and 14/15.
            if (idx != pairCount - 1) {
                // Each byte is signed, so one step moves between -128 and 127 times the scale.
                int dx = recordData[(idx << 1) + 8 + 2] * scale;
                int dy = recordData[(idx << 1) + 8 + 2 + 1] * scale;
                deltaX += dx;
                deltaY += dy;
            }
            cursor += 2;
        }

        edge.setCoords(coordBuffer);
        this.segments = new com.fenvovel.framework.route.RouteInfo2[1];
        com.fenvovel.framework.route.RouteInfo2 segment = new com.fenvovel.framework.route.RouteInfo2();
        segment.setLinkIds(new int[]{-1});
        segment.setSegments(new com.fenvovel.framework.route.RouteEdge[]{edge});
        // The edge is linked back to its segment before computeBounds runs.
        edge.segment = segment;
        this.segments[0] = segment;
        // Bounds are fixed here; a later setSegments does not recompute them.
        this.bounds = segment.computeBounds();
    }

    @Override
    public final int getSegmentCount() {
        // The constructor builds an array of length 1, so this is 1 unless setSegments has
        // replaced it.
        return this.segments.length;
    }

    @Override
    public final int findSegment(int pathIdx, int segIdx, int lengthFrom, int trim, boolean byTime, int speed) {
        // No estimate is made for this kind of route; every input gives 0.
        return 0;
    }

    @Override
    public final com.fenvovel.framework.route.RouteInfo2 getSegment(int index) {
        // No range check: while the built array is in place, any index other than 0 throws
        // ArrayIndexOutOfBoundsException.
        return this.segments[index];
    }

    @Override
    public final int countNodes(boolean byTime, int speed) {
        return 0;
    }

    @Override
    public final void setBounds(int startAdjust, int endAdjust) {
    }

    @Override
    public final void setPoint(int startEdge, int endEdge, int time) {
        this.startEdge = startEdge;
        this.endEdge = endEdge;
        this.time = time;
    }

    @Override
    public final void setTimestamp(long timestamp) {
    }

    @Override
    public final void loadRecord(com.fenvovel.framework.data.DataBuffer header) {
        this.record = header;
    }

    @Override
    public final void loadTables(Hashtable table1, Hashtable table2, int[] indexArray, com.fenvovel.framework.data.BitOps dataReader) {
    }

    @Override
    public final void setFinished(boolean completed) {
        this.finished = completed;
    }

    @Override
    public final void setSegments(com.fenvovel.framework.route.RouteInfo2[] segments) {
        this.segments = segments;
    }

    @Override
    public final void setIndex(int routeIndex) {
        this.index = routeIndex;
    }

    @Override
    public final void setValid(boolean valid) {
    }

    @Override
    public final com.fenvovel.framework.route.RouteInfo2[] getSegments() {
        return this.segments;
    }

    @Override
    public final int getCount() {
        return this.index;
    }

    @Override
    public final void setCount(int count) {
    }

    @Override
    public final long getTimestamp() {
        return 0L;
    }

    @Override
    public final void setDepth(int depth) {
    }

    @Override
    public final int getCost() {
        return 0;
    }

    @Override
    public final void setCost(int cost) {
        this.cost = cost;
    }

    @Override
    public final int getTotalCost() {
        return 0;
    }

    @Override
    public final int getDuration() {
        return 0;
    }

    @Override
    public final int[][] getBoundingBox() {
        return this.bounds;
    }

    @Override
    public final boolean isLoaded() {
        return false;
    }

    @Override
    public final int getStartIndex() {
        return 0;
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
        // Stays -1 until setCost is called; unlike DefaultRoute there is no fallback length.
        return this.cost;
    }

    @Override
    public final com.fenvovel.framework.data.DataBuffer getRecord() {
        return this.record;
    }

    @Override
    public final int getWidth() {
        return 0;
    }

    @Override
    public final int getHeight() {
        return 0;
    }

    @Override
    public final boolean isComplete() {
        return false;
    }
}
