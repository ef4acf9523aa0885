package com.fenvovel.navservice.location;

import com.fenvovel.navservice.common.data.RichJSONObject;

/**
 * A position fix from one source ("gps" or "cell"), with its position in millionths of a degree
 * ("lat_dm6", "lon_dm6") and its time in milliseconds ("time").
 */
public abstract class Fix extends RichJSONObject {
	private final String source;

	protected Fix(String source) {
		this.source = source;
		putValue("source", source);
	}

	/** @return the key the fix is stored under in a packet entry. */
	public final String getSource() {
		return source;
	}

	public final int getLatDm6() {
		return getInt("lat_dm6");
	}

	public final int getLonDm6() {
		return getInt("lon_dm6");
	}

	/** Stores the position in millionths and in hundred-thousandths of a degree. */
	protected final void setPosition(double lat, double lon) {
		putValue("lat_dm6", (int) Math.round(lat * 1e6));
		putValue("lon_dm6", (int) Math.round(lon * 1e6));
		putValue("lat_dm5", (int) Math.round(lat * 1e5));
		putValue("lon_dm5", (int) Math.round(lon * 1e5));
	}

	/** @return how many bytes the fix takes in a written packet. */
	public abstract int getByteSize();

	public abstract boolean isValid();
}
