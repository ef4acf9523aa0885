package com.fenvovel.navservice.device;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.fenvovel.navservice.location.CellFix;
import com.fenvovel.navservice.model.App;
import com.fenvovel.navservice.model.Device;
import com.fenvovel.navservice.model.DeviceData;

/**
 * The Android device as the NavService sees it: telephony, location providers and the charger.
 */
public final class TnDevice implements Device {
	private TelephonyManager telephony;
	private LocationManager locations;
	private DeviceData deviceData;
	/** The app whose charger state the battery broadcasts set. */
	private Context context;

	private TnDevice(Context context) {
		this.context = context;
		telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		locations = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		deviceData = new DeviceData((byte) getPlatformId(), (byte) getRadioType());
		deviceData.setCarrier(getCarrier());
		deviceData.put("device", getDevice());
		deviceData.put("firmwareVersion", getFirmwareVersion());
	}

	public static TnDevice create(Context context) {
		return new TnDevice(context);
	}

	/** Sets whether the charger is connected; the app picks its recorder by it. */
	public final void setEnabled(boolean charging) {
		if (context instanceof App) {
			((App) context).setCharging(charging);
		}
	}

	@Override
	public final String getDeviceId() {
		return getImei();
	}

	@Override
	public final String getNetworkPrefix() {
		return telephony != null && telephony.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA
				? "meid" : "imei";
	}

	@Override
	public final String getPhoneNumber() {
		try {
			return telephony == null ? null : telephony.getLine1Number();
		} catch (SecurityException e) {
			return null;
		}
	}

	@Override
	public final String getImei() {
		try {
			return telephony == null ? null : telephony.getDeviceId();
		} catch (SecurityException e) {
			return null;
		}
	}

	@Override
	public final String getCarrier() {
		return telephony == null ? "" : telephony.getNetworkOperatorName();
	}

	@Override
	public final String getPlatform() {
		return "android";
	}

	@Override
	public final byte getPlatformType() {
		return (byte) getPlatformId();
	}

	@Override
	public final String getDeviceName() {
		return Build.MODEL;
	}

	@Override
	public final boolean isRoaming() {
		return telephony != null && telephony.isNetworkRoaming();
	}

	@Override
	public final boolean isGpsEnabled() {
		try {
			return locations != null && locations.isProviderEnabled(LocationManager.GPS_PROVIDER);
		} catch (RuntimeException e) {
			return false;
		}
	}

	@Override
	public final String getFirmwareVersion() {
		return Build.VERSION.RELEASE;
	}

	@Override
	public final int getFirmwareCode() {
		return Build.VERSION.SDK_INT;
	}

	@Override
	public final int getRadioType() {
		return telephony == null ? TelephonyManager.PHONE_TYPE_NONE : telephony.getPhoneType();
	}

	/** @return the signal level, which this device does not track: -1. */
	@Override
	public final int getSignalStrength() {
		return -1;
	}

	@Override
	public final CellFix getCellFix() {
		int cellId = 0;
		int areaCode = 0;
		int mcc = 0;
		int mnc = 0;
		try {
			if (telephony != null && telephony.getCellLocation() instanceof GsmCellLocation) {
				GsmCellLocation cell = (GsmCellLocation) telephony.getCellLocation();
				cellId = cell.getCid();
				areaCode = cell.getLac();
			}
			String operator = telephony == null ? null : telephony.getNetworkOperator();
			if (operator != null && operator.length() > 3) {
				mcc = Integer.parseInt(operator.substring(0, 3));
				mnc = Integer.parseInt(operator.substring(3));
			}
		} catch (RuntimeException e) {
			cellId = 0;
		}
		return new CellFix(System.currentTimeMillis(), getRadioType(), mcc, mnc, cellId,
				areaCode, getSignalStrength(), getLatitude(), getLongitude());
	}

	private Location lastLocation() {
		try {
			return locations == null ? null
					: locations.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		} catch (RuntimeException e) {
			return null;
		}
	}

	@Override
	public final double getLatitude() {
		Location l = lastLocation();
		return l == null ? 0d : l.getLatitude();
	}

	@Override
	public final double getLongitude() {
		Location l = lastLocation();
		return l == null ? 0d : l.getLongitude();
	}

	@Override
	public final int getPlatformId() {
		return 1;
	}

	@Override
	public final String getDevice() {
		return Build.MODEL;
	}

	@Override
	public final DeviceData getDeviceData() {
		return deviceData;
	}
}
