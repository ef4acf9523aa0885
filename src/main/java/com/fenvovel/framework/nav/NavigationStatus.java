package com.fenvovel.framework.nav;

import com.fenvovel.framework.event.Event;
import com.fenvovel.framework.gps.GpsData;
import com.fenvovel.framework.route.RouteResult;

/**
 * Mutable navigation state carried as an event. Most values have a paired setter and getter.
 * Route, count and note have only getters here.
 */
public interface NavigationStatus extends Event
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
    
    String getName();
    
    String getLabel();
    
    int getState();
    
    int getSpeed();
    
    int getDistance();
    
    int getHeading();
    
    GpsData getPosition();
    
    RouteProgress getProgress();
    
    RouteResult getRoute();
    
    int getCount();
    
    String getNote();
    
    int getAccuracy();
    
    long getTimestamp();
    
    boolean isActive();
    
    void setTimestamp(final long timestamp);
}
