package com.fenvovel.navservice.model;

import com.fenvovel.navservice.MobilePlatform;
import com.fenvovel.navservice.common.data.RichJSONObject;

public class DeviceData extends RichJSONObject implements Descriptors.Device {
	
	public DeviceData(byte platformId, byte radioType) {		
		putByte("platformId", (byte) 1);
		put("platform", MobilePlatform.PLATFORM_NAMES[1]);		
		putByte("radioType", radioType);
	}
		
	public final void setCarrier(String carrier) {
		put("carrier", carrier);
	}
}
