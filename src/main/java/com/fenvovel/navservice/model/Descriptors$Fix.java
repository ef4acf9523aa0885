package com.fenvovel.navservice.model;

import com.fenvovel.navservice.common.data.JSONSchema;
import com.fenvovel.navservice.common.data.Schema;

public interface Descriptors$Fix extends Descriptors$CommonNames {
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
