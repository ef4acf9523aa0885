package com.fenvovel.navservice.location;

import com.fenvovel.navservice.common.Clock;
import com.fenvovel.navservice.common.data.RichJSONObject;
import com.fenvovel.navservice.model.AppData;
import com.fenvovel.navservice.model.Descriptors;

import java.util.Vector;

/**
 * A PacketBody is the JSON payload held by a Packet. It holds the fixes added
 * to the packet, their bounding box, the center of that box and the earliest
 * fix time.
 * <p>
 */
final class PacketBody extends RichJSONObject implements Descriptors.Packet {
	/** Enclosed fixes... */
	Vector fixes = new Vector();
	/** Min/Max bounding box data / average. */
	boolean boundsSet = false;
	/**
	 * These sentinels make the first min/max update take the fix's own values. boundsSet tells
	 * whether they hold real data.
	 */
	int minLatDm6 = Integer.MAX_VALUE;
	int minLonDm6 = Integer.MAX_VALUE;
	int maxLatDm6 = Integer.MIN_VALUE;
	int maxLonDm6 = Integer.MIN_VALUE;

	/**
	 * Construct a PacketBody / JSON Payload
	 * <p>
	 * 
	 * @param ad
	 *            the data of the app using us.
	 * @param dd
	 *            the data of the device the app resides on.
	 */
	PacketBody(AppData ad, Descriptors.Device dd) {
		super();
		putValue("app", ad);
		putValue("device", dd);
		// The center stays at MIN_VALUE until addFix stores a fix.
		putValue("lat_dm6", Integer.MIN_VALUE);
		putValue("lon_dm6", Integer.MIN_VALUE);
		// Starts at construction time and is only lowered by addFix, so dt in computeDeltas is not
		// negative.
		putValue("time", Clock.now());
	}

	/**
	 * Stores in each fix its offsets from the body's center position and time
	 * as dLat, dLon and dt.
	 */
	public final void computeDeltas() {
		int theLat = getInt("lat_dm6");
		int theLon = getInt("lon_dm6");
		long theTime = getLong("time");

		for (int i = 0; i < fixes.size(); ++i) {
			Fix fix = (Fix) fixes.elementAt(i);
			// The short cast truncates offsets outside -32768..32767. For example, a fix at 1500
			// with the center at 1000 gives dLat 500.
			short dLat = (short) (fix.getInt("lat_dm6") - theLat);
			fix.putValue("dLat", dLat);
			short dLon = (short) (fix.getInt("lon_dm6") - theLon);
			fix.putValue("dLon", dLon);
			// The time offset is in the same unit as "time", e.g. 2500 after the earliest time
			// gives dt 2500.
			int dt = (int) (fix.getLong("time") - theTime);
			fix.putValue("dt", dt);
		}
	}
}
