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
		a("time", time);
		a("networkType", networkType);
		a("homeMCC", mcc);
		a("homeMNC", mnc);
		a("MCC", mcc);
		a("MNC", mnc);
		a("cellId", cellId);
		a("areaCode", areaCode);
		a("signalStrength", signalStrength);
		setPosition(lat, lon);
	}

	@Override
	public final int getByteSize() {
		return BYTE_SIZE;
	}

	/** A cell fix is valid when the serving cell is known. */
	@Override
	public final boolean isValid() {
		return h("cellId") > 0;
	}
}
