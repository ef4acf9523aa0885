package com.fenvovel.navservice.model;

import com.fenvovel.navservice.common.data.JSONSchema;
import com.fenvovel.navservice.common.data.Schema;

public interface Descriptors {
	interface App {
	}

	interface CellFix extends Fix {
		Schema packetHeader = new JSONSchema("packet",
				new JSONSchema.Array()
				.add((byte) 2)
				.add((byte) 2)
				.add((byte) 0)
				);
		Schema cellFix = new JSONSchema("fix",
				new JSONSchema.Array ()
				.add("cell",
						new String[] {
						"homeCountryId",
						"homeNetworkId",
						"baseStationId_String",
						"cellId_String",
						"areaCode_String",
						"countryId",
						"networkId",
						"towerInfoAge_String",
						"signalLevel_String",
						"timingAdvance_String",
						"lat_dm5",
						"lon_dm5",
						"time"
						}
			)
		);

		Schema cellFixDetail = new JSONSchema("fix",
				new JSONSchema.Array ("cell")
				.add((byte) 2)
				.add("cell",
						new String[] {
						"dt",
						"networkType",
						"homeMCC",
						"homeMNC",
						"baseStationId",
						"cellId",
						"areaCode",
						"MCC",
						"MNC",
						"signalStrength",
						"towerInfoAge",
						"timingAdvance",
						"dLat",
						"dLon",
						"baseStationLat_dm6",
						"baseStationLon_dm6"
						}
				)
		);
				
		
		
		Schema cellFixSchema = createCellFixSchema();
		static Schema createCellFixSchema() {
			JSONSchema fixSchema = new JSONSchema(".",
					new JSONSchema.Array ()
					.add(packetHeader)
					.add(cellFix), 1);

			fixSchema = new JSONSchema(".",
					new JSONSchema.Array ()
					.add(commonFixSchema)
					.add(cellFixDetail), 1);
			return fixSchema;
		}

	}

	interface CommonNames {
	}

	interface Device {
	}

	interface Fix extends CommonNames {
		Schema commonFixSchema = new JSONSchema.Array ()
		.add((byte) 3)
		.add((byte) 1)
		.add("app", "ptn")
		.add("app", "appId")
		.add("device", new String[] {
				"carrier",
				"radioType",
				"platformId",
				"device",
				"firmwareVersion"
		})
		.add("packet", new String[] {
				"lat_dm6",
				"lon_dm6",
				"time"
		})
		.add("app", "routeId")
		.add((byte) 0)
		;
	}

	interface GpsFix extends Fix {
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
				.add(CellFix.cellFixDetail),
				40);

			
	}

	interface Packet extends CommonNames {
	}
}
