/*
 * Switches stats when GPS fixes stop or resume carrying a position; the active flag makes each
 * switch run once per transition rather than on every fix.
 */
package com.fenvovel.stat;

import com.fenvovel.framework.gps.GpsData;
import com.fenvovel.framework.gps.GpsListener;
import com.fenvovel.framework.stat.StatContainer;
import com.fenvovel.framework.stat.StatHolder;

public final class GpsStatListener implements GpsListener {
	private boolean active = false;

	@Override
	public final void onFix(GpsData gpsdata) {
		// check if heading and course are both 0 or both -1
		if ((gpsdata.getLatitude() == 0 && gpsdata.getLongitude() == 0)
				|| (gpsdata.getLatitude() == -1 && gpsdata.getLongitude() == -1)) {
			// Entering the no-position state queues removal of stat 400 and queues a new 401 from
			// the stat list, each only if the container accepts that id.
			if (!active) {
				active = true;

				StatContainer stats = StatHolder.instance;
				if (stats.hasStat(400)) {
					stats.removeStatAt(400);
				}

				if (stats.hasStat(401)) {
					stats.addStat(stats.getStatList().getStat(401));
				}
			}
		} else {
			if (active) {
				active = false;

				StatContainer stats = StatHolder.instance;
				if (stats.hasStat(401)) {
					stats.removeStat(stats.getStat(401));
				}
			}
		}
	}
}
