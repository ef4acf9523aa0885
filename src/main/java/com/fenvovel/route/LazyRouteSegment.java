/*
 * Holds one route entry whose sub-segments are decoded from its byte array only when first asked
 * for, through the loader's decodeRoute at dataOffset. The other accessors read and write plain
 * fields in pairs: setLength and getStatus share state, setStatus and getSize share weight, and
 * setSize and getLength share dataOffset.
 */
package com.fenvovel.route;

import com.fenvovel.framework.route.PathTreeManager;
import com.fenvovel.framework.route.RouteData;
import java.util.Vector;

public final class LazyRouteSegment implements RouteData {
    int[] shape;
    Vector subParts;
    byte[] data;
    int dataOffset;
    PathTreeManager loader;

    int state = 0;
    int weight = 0;
    /** Set when the segment's shape lies near the current position. */
    boolean nearby = false;

    LazyRouteSegment() {}

    final void setNearby(boolean nearby) { this.nearby = nearby; }

    // Decodes the sub-segments from the raw data on first request.
    @Override
    public final Vector getSegments(boolean load) {
        // Decoding runs only when load is true and nothing is cached yet; if decodeRoute returns
        // null, subParts stays null and a later loading call tries again.
        if (load && subParts == null && data != null && loader != null) {
            RouteData decoded = loader.decodeRoute(data, dataOffset);
            if (decoded != null) {
                subParts = decoded.getSegments(false);
            }
        }
        return subParts;
    }

    @Override
    public final void setLength(int length) { state = length; }
    @Override
    public final void setSegments(Vector subRoutes) { subParts = subRoutes; }
    @Override
    public final void setGeometry(byte[] data) { this.data = data; }
    @Override
    public final int[] getPoints() { return shape; }
    @Override
    public final int getStatus() { return state; }
    @Override
    public final void setStatus(int size) { weight = size; }
    @Override
    public final int getSize() { return weight; }
    /**
     * setSize moves the decode offset, so it only takes effect if called before the first loading
     * getSegments.
     */
    @Override
    public final void setSize(int length) { dataOffset = length; }
    @Override
    public final byte[] getGeometry() { return data; }
    @Override
    public final int getLength() { return dataOffset; }
}
