package com.fenvovel.navservice.location;

import com.fenvovel.navservice.model.App;
import com.fenvovel.navservice.policy.Policy;

/**
 * Records a cell fix on each run and sends it in a packet of its own.
 */
public class CellRecorder extends Recorder {
	private CellReader cellReader;
	private CellFix lastFix;

	public CellRecorder(App app, CellReader cellReader, Policy policy) {
		super(app, policy);
		this.cellReader = cellReader;
	}

	@Override
	protected final void doRecord() {
		if (canRecord()) {
			CellFix fix = cellReader.getFix(true);
			if (fix != null && fix.isValid()) {
				lastFix = fix;
				Packet packet = new GpsPacket(app, CellFix.SCHEMA);
				if (packet.addFix(fix)) {
					++fixCount;
					sendPacket(packet);
				}
			}
		}
	}

	@Override
	final Fix getLastFix() {
		return lastFix;
	}
}
