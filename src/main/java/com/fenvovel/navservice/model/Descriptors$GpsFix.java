package com.fenvovel.navservice.model;

import com.fenvovel.navservice.common.data.JSONSchema;
import com.fenvovel.navservice.common.data.Schema;

public interface Descriptors$GpsFix extends Descriptors$Fix {
	Schema gpsPacketSchema = new JSONSchema("packet",
			new JSONSchema.Array()
			.add((byte) 1)
			.add((byte) 2)
			.add("app", "appName")
			.add("app", "appVersion")
			.add("device", "carrier")
			.add("device", "platform")
			.add("device", "device")
			.add((byte) 0)
			);

	Schema gpsFixSchema = new JSONSchema("fix",
				new JSONSchema.Array ()
				.add("gps", new String[] {
						"lat_dm5",
						"lon_dm5",
						"heading",
						"speed_short"
				})
				.add("app", "routeId")
			.add("gps", "time")
			.add("app", "userId")
			.add("gps", "source")
			.add("gps", "accuracy_int")
		)
	;

	Schema gpsDetailSchema = createGpsDetailSchema();
	static Schema createGpsDetailSchema() {
		JSONSchema fixSchema = new JSONSchema(".",
				new JSONSchema.Array ()
				.add(gpsPacketSchema)
				.add(gpsFixSchema), 1);
		
				fixSchema = new JSONSchema("fix",
						new JSONSchema.Array ("gps")
						.add((byte) 1)
						.add("gps", new String[] {
								"dt", // delta timestamp
								"dLat", // delta latitude
								"dLon", // delta longitude
								"heading",
								"altitude",
								"speed_byte",
								"accuracy_short"
						})
					);
		return fixSchema;
	}

	Schema gpsSchema = new JSONSchema(".",
			new JSONSchema.Array ()
			.add(commonFixSchema)
			.add(gpsDetailSchema)
			.add(Descriptors$CellFix.cellFixDetail),
			40);

		
}
