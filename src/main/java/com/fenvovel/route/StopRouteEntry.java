/*
 * Holds one side's route record: the origin stop with its latitude and longitude cached as
 * integers for matching, the index range, the primaryStore key of the header, the keys of the edge
 * buffers and the list of RouteExtent objects. write and read convert the record to and from a
 * DataBuffer that has three long values and three children in a fixed order.
 */
package com.fenvovel.route;

import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.framework.data.DataFactory;
import com.fenvovel.framework.stops.Stop;
import com.fenvovel.framework.stops.StopsManager;
import java.util.Vector;

final class StopRouteEntry {
    /**
     * primaryStore key of the route header; -1 means no header has been stored.
     */
    int requestId;
    Stop stop;
    Vector edgeIds;
    Vector segments;
    int startIndex;
    int endIndex;
    /**
     * Copies of the stop's latitude and longitude, left at 0 when there is no stop; RouteCache
     * matches candidates against them.
     */
    int stopX, stopY;

    StopRouteEntry() {
        requestId = -1;
        edgeIds = new Vector();
        segments = new Vector();
    }

    /**
     * Reads longs 0 to 2 as requestId, startIndex and endIndex, each cast down to int, then child
     * 0 as the stop, child 1 as one long per edge id and child 2 as one child per extent,
     * mirroring write. If createStop returns null the coordinates stay 0.
     */
    static StopRouteEntry read(DataBuffer source, StopsManager readr) {
        StopRouteEntry entry = new StopRouteEntry();

        entry.requestId = (int) source.readLong(0);
        entry.startIndex = (int) source.readLong(1);
        entry.endIndex = (int) source.readLong(2);

        entry.stop = readr.createStop(source.getChild(0));

        if (entry.stop != null) {
            entry.stopX = entry.stop.getLatitude();
            entry.stopY = entry.stop.getLongitude();
        }

        DataBuffer elementIndices = source.getChild(1);

        for (int i = 0; i < elementIndices.longCount(); i++) {
            entry.edgeIds.addElement(new Integer((int) elementIndices.readLong(i)));
        }

        DataBuffer extents = source.getChild(2);

        for (int i = 0; i < extents.getChildCount(); i++) {
            DataBuffer trackData = extents.getChild(i);
            RouteExtent extent = new RouteExtent();
            extent.load(trackData);
            entry.segments.addElement(extent);
        }

        return entry;
    }

    /**
     * Child buffers are appended even when they stay empty, so the stop, edge ids and extents
     * always sit at children 0, 1 and 2 for read. Each extent writes minX, minY, maxX and maxY,
     * then four more longs only when its array is present.
     */
    final DataBuffer write(DataFactory source) {
        DataBuffer entry = source.getBuffer();

        entry.writeLong(requestId);
        entry.writeLong(startIndex);
        entry.writeLong(endIndex);

        DataBuffer stopBuffer = source.getBuffer();
        entry.appendChild(stopBuffer);

        if (stop != null) {
            stop.loadFromData(stopBuffer);
        }

        DataBuffer elementIndices = source.getBuffer();
        entry.appendChild(elementIndices);

        for (int i = 0; i < edgeIds.size(); i++) {
            elementIndices.writeLong(((Integer) edgeIds.elementAt(i)).intValue());
        }

        DataBuffer extents = source.getBuffer();
        entry.appendChild(extents);

        for (int i = 0; i < segments.size(); i++) {
            RouteExtent extent = (RouteExtent) segments.elementAt(i);
            DataBuffer trackData = source.getBuffer();
            trackData.writeLong(extent.minX);
            trackData.writeLong(extent.minY);
            trackData.writeLong(extent.maxX);
            trackData.writeLong(extent.maxY);

            if (extent.extent != null) {
                for (int j = 0; j < 4; j++) {
                    trackData.writeLong(extent.extent[j]);
                }
            }

            extents.appendChild(trackData);
        }

        return entry;
    }

    /**
     * Restores the constructor state in place and keeps the same Vector objects, so RouteCache can
     * go on reusing forwardRoutes and backwardRoutes.
     */
    final void reset() {
        requestId = -1;
        edgeIds.removeAllElements();
        segments.removeAllElements();
        startIndex = 0;
        endIndex = 0;
        stopX = 0;
        stopY = 0;
        stop = null;
    }
}
