/*
 * Holds one route computation's results, origin, start and end indexes, a list of RouteData
 * segments whose sizes rise strictly, and completion, version and dirty flags.
 */
package com.fenvovel.route;

import com.fenvovel.framework.route.RouteResult;
import com.fenvovel.framework.route.RouteData;
import com.fenvovel.framework.stops.Stop;
import java.util.Vector;

final class RouteState
{
    RouteResult[] routes;
    Stop origin;
    int endIndex;
    int startIndex;
    Vector segments;
    boolean complete;
    int version;
    boolean dirty;
    
    RouteState()
    {
        segments = new Vector();
        complete = false;
        version = 0;
        dirty = false;
    }
    
    final void reset()
    {
        segments.removeAllElements();
        origin = null;
        routes = null;
        complete = false;
        dirty = false;
    }
    
    // Only appends segments whose index lies beyond the last stored one.
    final void addSegment(RouteData segment)
    {
        if(segment == null)return;
        int size = segments.size();
        // The last stored size is the threshold, or 0 when the list is empty; after a segment of
        // size 12, another of size 12 is ignored and one of size 13 is appended.
        int len = ((size > 0) ? ((RouteData)segments.elementAt(size - 1)).getSize() : 0);
        if(segment.getSize() > len)
            segments.addElement(segment);
    }
}
