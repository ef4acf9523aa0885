/*
 * An event that reports a GPS quality value as an int.
 */
package com.fenvovel.framework.nav;

import com.fenvovel.framework.event.Event;

public interface GpsStatusEvent extends Event
{
    int getGpsQuality();
}
