package com.fenvovel.framework.nav;

import com.fenvovel.framework.event.Event;
import com.fenvovel.framework.gps.GpsData;
import com.fenvovel.framework.route.RouteResult;

/**
 * Mutable navigation state carried as an event. Most values have a paired setter and getter.
 * Route, count and note have only getters here.
 */
public interface NavInfo extends Event
{
    void setState(final int state);
    
    void setName(final String name);
    
    void setLabel(final String label);
    
    void setSpeed(final int speed);
    
    void setDistance(final int distance);
    
    void setHeading(final int heading);
    
    void setPosition(final GpsData position);
    
    void setProgress(final RouteProgress progress);
    
    void setMessage(final String message);
    
    void setRetries(final int retries);
    
    void setActive(final boolean active);
    
    void setAccuracy(final int accuracy);
    
    String getStreetName();
    
    String getNextStreet();
    
    int getTurnType();
    
    int getTurnDistance();
    
    int getDistance();
    
    int getSpeedLimit();
    
    GpsData getGpsFix();
    
    RouteProgress getRouteProgress();
    
    RouteResult getRoute();
    
    int getCount();
    
    String getNextCity();
    
    int getAccuracy();
    
    long getRemainingDistance();
    
    boolean isActive();
    
    void setTimestamp(final long timestamp);

    // The names other callers use, read off the route progress the event carries.
    /** The progress, which tells whether the position left the route. */
    default RouteProgress getStatus() { return getRouteProgress(); }

    default boolean isDeviated() { return getStatus() != null && getStatus().isDeviated(); }

    /** Time left to the route's end (ms): the engine's findSegment estimate that setSpeed stores. */
    default long getRemainingTime() { return getSpeedLimit(); }

    /**
     * The sign shown for the next turn: the icon of its turn type (the one getTurnType names for
     * the turn text), -1 when there is none.
     */
    default int getSignId() { return getTurnType() < 0 ? -1 : getTurnType(); }

    /**
     * Lane guidance for the next turn. The nav engine reports none (route records carry no lane
     * data; LANE_ASSIST is only a server setting), so there is none to show.
     */
    default Object getLaneInfo() { return null; }
}
