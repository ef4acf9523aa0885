/*
 * Holds the write index that PromptRule advances while filling its prompt array, plus two static
 * route helpers. Both helpers use the tracker when the controller is running and has one, and
 * otherwise fall back to the route alone. With a null route they give 0, and only
 * getRemainingDistance clamps negative results.
 */
package com.fenvovel.audio.rule;

import com.fenvovel.framework.gps.GpsData;
import com.fenvovel.framework.nav.NavigationController;
import com.fenvovel.framework.nav.RouteProgress;
import com.fenvovel.framework.route.RouteResult;

public class PromptCursor
{
    /**
     * Next free slot in the prompt array; it starts at 0 and is shared across the whole recursive
     * walk.
     */
    public int index;
    
    public static int getRemainingDistance(RouteResult route, NavigationController engine)
    {
        int dist = 0;
        if (route != null)
        {
            if (engine != null && engine.isRunning() && engine.getTracker() != null)
            {
                RouteProgress track = engine.getTracker();
                // Example: length 100, altitude 40, turn count 5 and step span 200 give -100 - 10
                // + 5 + 200 = 95.
                dist = -track.getLength();
                GpsData pos = track.getPosition();
                if (pos != null){
                	dist -= (pos.getAltitude()>>2);
                }
                dist += track.getTurnCount();
                
                dist += track.getCurrentStep().getEnd() - track.getCurrentStep().getStart();
            }
            else
            {
                dist = route.getStartIndex();
            }
        }

        // A sum below zero from either branch is reported as 0.
        if (dist <= 0)
        {
            dist = 0;
        }
        return dist;
    }
    
    public static int getRouteDistance(RouteResult route, int routeStyle, NavigationController engine)
    {
        int dist = 0;
        if (route != null)
        {
            if (engine != null && engine.isRunning() && engine.getTracker() != null)
            {
                RouteProgress track = engine.getTracker();
                dist = route.findSegment(track.getSegmentIndex(), track.getStepCount(), track.getAngle(),
                        track.getHeading(), routeStyle == 7, 10);
            }
            else
            {
                dist = route.countNodes(routeStyle == 7, 10);
            }
        }

        return dist;
    }
}
