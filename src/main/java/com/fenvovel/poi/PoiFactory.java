package com.fenvovel.poi;

import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.framework.poi.Poi;
import com.fenvovel.framework.poi.PoiSource;
import com.fenvovel.framework.stops.StopsManager;

/**
 * This class is used to create poi objects.  It is kept as a singleton, like StopFactory.
 **/
public final class PoiFactory implements PoiSource {

	private static volatile PoiFactory instance;

	private static Object lock = new Object();

	protected PoiFactory() {
	}

	/**
	 * Every caller shares one factory until reset clears it.
	 */
	public static PoiFactory getInstance() {
		PoiFactory result = instance;
		if (result == null) {
			synchronized (lock) {
				result = instance;
				if (result == null) {
					result = new PoiFactory();
					instance = result;
				}
			}
		}
		return result;
	}

	@Override
	public final Poi createPoi(DataBuffer buffer, StopsManager stops) {
		// A null buffer gives an empty record rather than null, as callers read its name at once.
		return PoiRecord.fromData(buffer, stops);
	}

	@Override
	public final void reset() {
		instance = null;
	}

}
