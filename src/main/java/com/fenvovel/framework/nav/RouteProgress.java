package com.fenvovel.framework.nav;

import com.fenvovel.framework.gps.GpsData;
import com.fenvovel.framework.route.RouteEdge;
import com.fenvovel.framework.route.RouteInfo2;
import com.fenvovel.framework.route.RouteResult;

/**
 * Tracks a position along a route. Each update() feeds one GPS sample: x, y, speed, heading,
 * accuracy, segment and timestamp.
 */
public interface RouteProgress {

    void update(int x, int y, int speed, int heading, int accuracy, int segment, long timestamp);

    RouteInfo2 getCurrentStep();

    RouteEdge getSegment();

    void setRoute(RouteResult route);

    void copyFrom(RouteProgress other);

    int computeDistance(int x, int y);

    boolean isValidIndex(int index);

    boolean isWithinRange(int x, int y, int range);

    void setIndex(int index);

    int getIndex();

    int getOffset();

    int getLength();

    int getDuration();

    int getSpeed();

    boolean isOnRoute();

    boolean isArrived();

    int getTimeRemaining();

    int getDistanceRemaining();

    int getTurnCount();

    int getStepCount();

    int getAngle();

    GpsData getPosition();

    int getHeading();

    RouteResult getRoute();

    int getSegmentIndex();

    boolean isRerouting();
}
