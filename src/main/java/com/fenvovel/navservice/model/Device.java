package com.fenvovel.navservice.model;

import com.fenvovel.navservice.location.CellFix;

public interface Device {
	public String getDeviceId();
	public String getNetworkPrefix();
	public String getPhoneNumber();
	public String getImei();
	public String getCarrier();
	public String getPlatform();
	public byte getPlatformType();
	public String getDeviceName();
	public boolean isRoaming();
	
	public boolean isGpsEnabled();
	
	public String getFirmwareVersion();		
	public int getFirmwareCode();
	
	public int getRadioType();
	public int getSignalStrength();
	public CellFix getCellFix();
	public double getLatitude();
	public double getLongitude();
	
	public int getPlatformId();
	public String getDevice();
	
	public DeviceData getDeviceData();
}
