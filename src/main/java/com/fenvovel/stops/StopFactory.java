/*
 * Serves stop records from one lazily created shared factory: getCurrentStop returns a new blank
 * record on each call, and createStop builds a record filled from a data buffer.
 */
package com.fenvovel.stops;

import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.framework.stops.Stop;
import com.fenvovel.framework.stops.StopsManager;

/**
 * This class is used to create stop objects.  It is kept as a singleton.
 **/
public final class StopFactory implements StopsManager {

	private static volatile StopFactory instance;

	private static Object lock = new Object();

	protected StopFactory() {
	}

	public static StopFactory getInstance() {
		StopFactory result = instance;
		// The instance is checked outside the lock and again inside it, so only the first caller
		// creates it and later callers skip the lock.
		if (result == null) {
			synchronized (lock) {
				result = instance;
				if (result == null) {
					result = new StopFactory();
					instance = result;
				}
			}
		}
		return result;
	}

	@Override
	public final Stop getCurrentStop() {
		return new StopRecord();
	}

	@Override
	public final Stop createStop(DataBuffer data) {
		return StopRecord.fromData(data);
	}

	@Override
	public final void reset() {
		// Only the shared reference is cleared. The next getInstance builds a fresh factory, while
		// references already held stay usable.
		instance = null;
	}

}
