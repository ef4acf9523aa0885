package com.fenvovel.framework.nav;

import com.fenvovel.framework.event.Event;

/**
 * Event that carries only a count.
 */
public interface NavigationCountEvent extends Event
{
    int getCount();
}
