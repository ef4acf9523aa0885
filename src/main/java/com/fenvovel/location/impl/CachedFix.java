package com.fenvovel.location.impl;

import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.framework.data.DataFactory;
import com.fenvovel.framework.gps.GpsData;
import com.fenvovel.framework.gps.GpsProvider;
import com.fenvovel.location.LocationFix;

/**
 * Location fix kept in memory and in storage; toData writes type, sequence, then a position
 * buffer.
 */
final class CachedFix implements LocationFix {

	/* position information */
	GpsData position;

	/* fix type */
	private int type;

	/* position sequence */
	private int sequence;

	private CachedFix() {
	}

	CachedFix(int type) {
		this.type = type;
	}

	/**
	 * Creates a fix of type 1 with sequence 0; the argument is not used.
	 */
	public static CachedFix create(int fixType) {
		// Every fix built here has type 1, the only type onFixReceived in the provider keeps as
		// its last fix.
		CachedFix result = new CachedFix(1);
		result.sequence = 0;
		return result;
	}

	public final DataBuffer toData(DataFactory dataFactory) {

		// Without a position nothing is written and callers get null.
		if (this.position == null) {
			return null;
		}

		DataBuffer data = dataFactory.getBuffer();
		data.writeLong(this.type);
		data.writeLong(this.sequence);

		// write the position information
		DataBuffer position = dataFactory.getBuffer();
		this.position.setTrack(position);
		data.appendChild(position);

		return data;
	}

	/**
	 * @see com.fenvovel.location.LocationFix#getPosition()
	 */
	@Override
	public final GpsData getPosition() {
		return this.position;
	}

	public final CachedFix fromData(DataBuffer data, GpsProvider gpsFactory) {

		// cache the sequence
		this.sequence = (int) data.readLong(1);

		// read the position if one is available
		if (data.getChildCount() > 0) {

			data = data.getChild(0);

			// read the writable fields all at once from the fixed length buffer
			long timestamp = data.readLong(0);
			int speed = (int) data.readLong(1);
			int heading = (int) data.readLong(2);
			data.readLong(3);
			int altitude = (int) data.readLong(4);
			int count = (int) data.readLong(6);

			// create the position object
			this.position = gpsFactory.createDefaultFix();

			// write the fields to the object
			this.position.setTimestamp(timestamp);
			this.position.setLatitude(speed);
			this.position.setLongitude(heading);
			this.position.setHeading(altitude);
			this.position.setAccuracy(count);
		}

		return this;
	}

	/**
	 * @see com.fenvovel.location.LocationFix#getType()
	 */
	@Override
	public final int getType() {
		return this.type;
	}

	/**
	 * @see com.fenvovel.location.LocationFix#getSequence()
	 */
	@Override
	public final int getSequence() {
		return this.sequence;
	}
}
