/*
 * Mirrors the GPS listener for handset values: a reading below -120 queues removal of stat 402 and
 * adds a new 403 once, and the first later reading at or above it removes 403.
 */
package com.fenvovel.stat;

import com.fenvovel.framework.handset.ValueCallback;
import com.fenvovel.framework.stat.StatContainer;
import com.fenvovel.framework.stat.StatHolder;

public final class HandsetStatListener implements ValueCallback {
	/**
	 * True while the last value was below -120, so repeat readings do nothing.
	 */
	private boolean active = false;

	@Override
	public final void onValue(int value) {
		if (value < -120) {
			if (!active) {
				active = true;

				StatContainer stats = StatHolder.instance;
				if (stats.hasStat(402)) {
					stats.removeStatAt(402);
				}

				if (stats.hasStat(403)) {
					stats.addStat(stats.getStatList().getStat(403));
				}
			}
		} else {
			if (active) {
				active = false;

				StatContainer stats = StatHolder.instance;
				if (stats.hasStat(403)) {
					stats.removeStat(stats.getStat(403));
				}
			}
		}
	}
}
