package com.fenvovel.navservice.location;

import com.fenvovel.navservice.common.data.Schema;
import com.fenvovel.navservice.model.Descriptors;

/**
 * A cell fix: the serving cell's ids and signal, and the device position known with it.
 */
public final class CellFix extends Fix implements Descriptors.CellFix {
	public static final Schema SCHEMA = cellFixSchema;

	private static final int BYTE_SIZE = 40;

	public CellFix(long time, int networkType, int mcc, int mnc, int cellId, int areaCode,
			int signalStrength, double lat, double lon) {
		super("cell");
		putValue("time", time);
		putValue("networkType", networkType);
		putValue("homeMCC", mcc);
		putValue("homeMNC", mnc);
		putValue("MCC", mcc);
		putValue("MNC", mnc);
		putValue("cellId", cellId);
		putValue("areaCode", areaCode);
		putValue("signalStrength", signalStrength);
		setPosition(lat, lon);
	}

	@Override
	public final int getByteSize() {
		return BYTE_SIZE;
	}

	/** A cell fix is valid when the serving cell is known. */
	@Override
	public final boolean isValid() {
		return getInt("cellId") > 0;
	}
}
