/*
 * Creates Poi objects from a DataBuffer with the help of a StopsManager, and can be reset.
 */
package com.fenvovel.framework.poi;

import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.framework.stops.StopsManager;

public interface PoiSource {

	public Poi createPoi(DataBuffer buffer, StopsManager stops);

	public void reset();
}
