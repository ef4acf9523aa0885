/*
 * An Event that says whether traffic is active and holds a settable count.
 */
package com.fenvovel.framework.traffic;

import com.fenvovel.framework.event.Event;

public interface TrafficStatus extends Event {

	public boolean isActive();

	public void setCount(int n);
	public int getCount();

}
