package com.fenvovel.navservice.location;

import com.fenvovel.navservice.common.data.Schema;
import com.fenvovel.navservice.model.App;

/**
 * A Packet for the app's own data and device data.
 */
final class GpsPacket extends Packet {
	GpsPacket(App app, Schema schema) {
		super(app.getAppData(), app.getDevice().getDeviceData(), schema);
	}
}
