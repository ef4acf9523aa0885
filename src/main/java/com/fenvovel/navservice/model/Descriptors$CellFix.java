package com.fenvovel.navservice.model;

import com.fenvovel.navservice.common.data.JSONSchema;
import com.fenvovel.navservice.common.data.Schema;

public interface Descriptors$CellFix extends Descriptors$Fix {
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
