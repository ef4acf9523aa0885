/*
 * Event of type 2 that carries one turn prompt: the route, segment index, distance, turn type,
 * angle and a flag returned by isUrgent. getRemainingDistance returns the value stored from the
 * speedLimit argument, and setStatus overwrites the distance after construction.
 */
package com.fenvovel.nav;

import com.fenvovel.framework.event.DefaultEvent;
import com.fenvovel.framework.nav.NavPromptEvent;
import com.fenvovel.framework.route.RouteResult;

final public class TurnEvent extends DefaultEvent implements NavPromptEvent {
    private RouteResult route;
    private int index;
    private int distance;
    private byte turnType;
    private int speed;
    private int angle;
    private boolean valid;

    protected TurnEvent(RouteResult route, int index, int distance, byte turnType, int speedLimit, int angle, boolean valid) {
        this.route = route;
        this.index = index;
        this.distance = distance;
        this.turnType = turnType;
        this.speed = speedLimit;
        this.angle = angle;
        this.valid = valid;
        eventType = 2;
    }

    @Override
    public final void setStatus(int x) {
        distance = x;
    }

    @Override
    public final int getSegmentIndex() {
        return index;
    }

    @Override
    public final int getDistance() {
        return distance;
    }

    @Override
    public final byte getTurnType() {
        return turnType;
    }

    @Override
    public final RouteResult getRoute() {
        return route;
    }

    @Override
    public final int getRemainingDistance() {
        return speed;
    }

    /**
     * Angles from 46 to 135 give 2, from 136 to 225 give 3, and from 226 to 315 give 4. Angles
     * from 316 to 360 and from 0 to 45 give 1. Anything negative or above 360 gives -1: for
     * example, 90 gives 2 and 400 gives -1.
     */
    @Override
    public final int getCurrentIndex() {
        int location;
        int angle = this.angle;
        // map the angle to one of four 90-degree sectors
        if (angle > 45 && angle <= 135) {
            location = 2;
        } else if (angle > 135 && angle <= 225) {
            location = 3;
        } else if (angle > 225 && angle <= 315) {
            location = 4;
        } else if ((angle > 315) && (angle <= 360) || (angle >= 0) && (angle <= 45)) {
            location = 1;
        } else {
            location = -1;
        }
        return location;
    }

    @Override
    public final boolean isUrgent() {
        return valid;
    }
}
