/*
 * Serves location requests that answer later, for the browser's local-service layer.
 * handleResponse parses the request JSON and checks whether a recent location already exists. It
 * then starts a location request with this object as the callback. onLocationResult builds a
 * Success or Timeout JSON, sends it to the pending session and clears the session. It then passes
 * the outcome to the GPS listener if one is set. The audio host must be set before any request is
 * handled.
 */
package com.fenvovel.module.browser.localservice.location;

import com.fenvovel.browser.localservice.LocalServiceHandler;
import com.fenvovel.browser.localservice.MenuData;
import com.fenvovel.framework.audio.AudioHost;
import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.framework.gps.GpsData;
import com.fenvovel.framework.gps.SatelliteListener;
import com.fenvovel.location.LocationCallback;
import com.fenvovel.location.LocationFix;
import com.fenvovel.location.LocationProvider;

import org.json.me.JSONException;
import org.json.me.JSONObject;

import java.util.Vector;

public final class LocationLocalService extends LocalServiceHandler implements LocationCallback {
	private AudioHost audioService;
	private SatelliteListener gpsService;
	private static int timeout = 8000;
	/**
	 * Last LocationType read from a request. It defaults to 1 when the key is absent.
	 */
	private int locationType = 1;
	private static int gpsValidTime = 1 * 60 * 1000;
	private static int networkValidTime = 3 * 60 * 1000;

	@Override
	protected final int handleMenu(MenuData menu) {
		return 0;
	}
	
	@Override
	protected final int handleResponse(String requestJson, Vector parameters) throws JSONException {
		JSONObject json = requestJson != null ? new JSONObject(requestJson) : new JSONObject();
		locationType = json.optInt("LocationType", 1);
		int validTimeGps = json.optInt("GpsLocationValidTime", gpsValidTime);
		int validTimeNetwork = json.optInt("NetworkLocationValidTime", networkValidTime);
		boolean hasLocation = false;
		LocationProvider locationProvider = audioService.getLocationClient();
		// LocationType 0 skips the check for a stored location and sends Integer.MIN_VALUE as the
		// network valid time to requestLocation.
		if (locationType == 0) {
			validTimeNetwork = Integer.MIN_VALUE;
		} else {
			LocationFix location = locationProvider.getLocationWithin(validTimeGps, validTimeNetwork);
			if (location != null) {
				hasLocation = true;
			}
		}
		int timeoutTime = json.optInt("Timeout", timeout);
		locationProvider.requestLocation(validTimeGps, validTimeNetwork, timeoutTime, this);
		// Returns 2 when a location within the valid times already existed and 0 otherwise. The
		// location request above is started in both cases.
		return hasLocation ? 2 : 0;
	}

	@Override
	protected final MenuData parseMenu(String requestJson) {
		return null;
	}
	
	public final void setAudioService(AudioHost audioService) {
		this.audioService = audioService;
	}

	public final void setGpsService(SatelliteListener gpsService) {
		this.gpsService = gpsService;
	}

	@Override
	public final void onLocationResult(LocationFix locationFix, int result) {
		JSONObject responseJson = new JSONObject();
		int satellites = 0;
		byte updates = 0;
		GpsData[] sats = null;
		// Result 0 carries a location and result 1 is a timeout. Any other value sends an empty
		// JSON object, with no satellites and update code 0.
		if (result == 0) {
			try {
				responseJson.put("CallbackID", (Object) "Success");
				JSONObject coords = new JSONObject();
				coords.put("Lat", locationFix.getPosition().getLatitude());
				coords.put("Lon", locationFix.getPosition().getLongitude());
				responseJson.put("Location", coords);
			} catch (Exception e) {
				
			}
			// The position is handed to the GPS listener as a one-element array with a count of 1.
			sats = new GpsData[]{locationFix.getPosition()};
			satellites = 1;
			updates = 0;
		} else if (result == 1) {
			try {
				responseJson.put("CallbackID", (Object) "Timeout");
			} catch (Exception e){
				
			}
			// On timeout the GPS listener gets a null array, a count of 0 and update code 36.
			updates = 36;
		}
		DataBuffer result2 = audioService.getDataFactory().getBuffer();
		result2.writeString(responseJson.toString());
		// The pending session is answered once and then cleared.
		session.onInput(0, result2);
		session = null;
		if (gpsService != null) {
			gpsService.onSatelliteData(sats, satellites, updates);
		}
	}
}
