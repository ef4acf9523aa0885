package com.fenvovel.navservice.location;

import com.fenvovel.navservice.common.data.Schema;
import com.fenvovel.navservice.model.Descriptors;

/**
 * A GPS fix: position, heading in degrees, speed in m/s, altitude in metres and accuracy in
 * metres, at the fix time.
 */
public final class GpsFix extends Fix implements Descriptors.GpsFix {
	public static final Schema SCHEMA = gpsSchema;

	/** Written size of a fix; 40 of them fill the 804 bytes of a packet. */
	private static final int BYTE_SIZE = 20;

	public GpsFix(long time, double lat, double lon, int heading, int speed, int altitude,
			int accuracy) {
		super("gps");
		setPosition(lat, lon);
		putValue("heading", heading);
		putValue("speed", speed);
		putValue("altitude", altitude);
		putValue("accuracy", accuracy);
		putValue("time", time);
	}

	@Override
	public final int getByteSize() {
		return BYTE_SIZE;
	}

	@Override
	public final boolean isValid() {
		return getLong("time") > 0 && !(getLatDm6() == 0 && getLonDm6() == 0);
	}

	/** Fixes are equal when they hold the same time and position. */
	@Override
	public final boolean equals(Object o) {
		if (!(o instanceof GpsFix)) {
			return false;
		}
		GpsFix other = (GpsFix) o;
		return getLong("time") == other.getLong("time") && getLatDm6() == other.getLatDm6()
				&& getLonDm6() == other.getLonDm6();
	}

	@Override
	public final int hashCode() {
		return (int) getLong("time") ^ getLatDm6() ^ getLonDm6();
	}
}
