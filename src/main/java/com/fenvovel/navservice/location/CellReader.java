package com.fenvovel.navservice.location;

import com.fenvovel.navservice.model.App;

/**
 * Reads the serving cell from the device.
 */
public final class CellReader extends Reader {
	private CellFix last;

	public CellReader(App app) {
		super(app);
	}

	/**
	 * @param fresh true to read the cell now, false to reuse the last read when there is one.
	 * @return the cell fix.
	 */
	public final CellFix getFix(boolean fresh) {
		if (fresh || last == null) {
			last = device.getCellFix();
			log("cell fix " + last);
		}
		return last;
	}
}
