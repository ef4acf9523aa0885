/*
 * Answers a location request in a single call. It reads an optional JSON string from the first
 * child of the request buffer and asks the audio host's location client for a recent location. It
 * then writes a Success JSON with Lat and Lon into the response buffer. When no location is
 * returned, the map's current center coordinates are sent instead. setAudioService must run before
 * fetchLocation.
 */
package com.fenvovel.module.browser.localservice.location;

import com.fenvovel.browser.localservice.ServiceBase;
import com.fenvovel.framework.audio.AudioHost;
import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.location.LocationFix;
import com.fenvovel.location.LocationProvider;
import com.fenvovel.module.map.sdkmap.MapLocationTracker;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public final class LocationFetcher extends ServiceBase {
	private AudioHost audioService;
	/**
	 * Default valid times, used when the request omits GpsLocationValidTime or
	 * NetworkLocationValidTime: 60000 and 180000.
	 */
	private static int gpsValidTime = 1 * 60 * 1000;
	private static int networkValidTime = 3 * 60 * 1000;

	public final int fetchLocation(DataBuffer requestBuffer, DataBuffer responseBuffer) {
		String requestJson = null;
		if (requestBuffer != null && requestBuffer.getChildCount() > 0 && requestBuffer.getChild(0).getStringCount() > 0) {
			requestJson = requestBuffer.getChild(0).readString(0);
		}
		// Fallback coordinates, kept when neither lookup below returns a location.
		int[] mapInitialLocation = MapLocationTracker.getMapCenterCoords(false);
		int lat = mapInitialLocation[0];
		int lon = mapInitialLocation[1];
		try {
			JSONObject json = requestJson != null ? new JSONObject(requestJson) : new JSONObject();
			json.optInt("LocationType", 1);
			int validTimeGps = json.optInt("GpsLocationValidTime", gpsValidTime);
			int validTimeNetwork = json.optInt("NetworkLocationValidTime", networkValidTime);
			LocationProvider locationProvider = audioService.getLocationClient();
			LocationFix location = locationProvider.getLocationWithin(validTimeGps, validTimeNetwork);
			if (location != null) {
				lat = location.getPosition().getLatitude();
				lon = location.getPosition().getLongitude();
			} else {
				// If nothing falls within the valid times, getLocationOrDefault(true) is tried
				// before the map center is used.
				location = locationProvider.getLocationOrDefault(true);
				if (location != null) {
					lat = location.getPosition().getLatitude();
					lon = location.getPosition().getLongitude();
			   }
			}
			JSONObject responseJson = new JSONObject();
			responseJson.put("CallbackID", (Object) "Success");
			JSONObject coords = new JSONObject();
			coords.put("Lat", lat);
			coords.put("Lon", lon);
			responseJson.put("Location", coords);
			if (responseBuffer != null) {
				responseBuffer.writeString(responseJson.toString());
			}			
		} catch (JSONException e) {
		}
		return 0;
	}

	public final void setAudioService(AudioHost audioService) {
		this.audioService = audioService;
	}
}
