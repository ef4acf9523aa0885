/*
 * Event for a spoken turn prompt, carrying the route, indexes, distances, turn type and urgency
 * that TurnAudioBuilder.buildTurnAudio reads, plus a status setter.
 */
package com.fenvovel.framework.nav;

import com.fenvovel.framework.event.Event;
import com.fenvovel.framework.route.RouteResult;

public interface NavPromptEvent extends Event
{
    RouteResult getRoute();
    
    void setStatus(final int status);
    
    int getCurrentIndex();
    
    int getDistance();
    
    byte getTurnType();
    
    int getSegmentIndex();
    
    int getRemainingDistance();
    
    boolean isUrgent();
}
