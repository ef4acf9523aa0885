/*
 * Parsed form of a map request JSON, read by MapLocalService.handleMenu. readFields sets the
 * service type, selection, route and zoom. For ShowMap it also sets the map type and the data that
 * type needs: feature lists for types 1, 2 and 7, stops and an alert id for type 3, and an
 * optional action menu. For types 2 and 7 it merges the ad list into the features at every tenth
 * position and shifts the selected index to match.
 */
package com.fenvovel.module.browser.localservice.map;

import com.fenvovel.browser.localservice.MenuData;
import com.fenvovel.browser.localservice.MenuItem2;
import com.fenvovel.framework.stops.Stop;
import com.fenvovel.map60.ConnectionInfo;
import com.fenvovel.map60.PayloadInfo;
import com.fenvovel.stops.StopRecord;

import org.json.me.JSONArray;
import org.json.me.JSONException;
import org.json.me.JSONObject;

import java.util.Vector;

final class MapRequest extends MenuData {
	Vector actions;
	int selectedIndex = -1;
	Vector features;
	String serviceType;
	MapItem anchorPoint;
	int zoom;
	int mapType;
	private int selectedPoiAdsIndex = -1;
	int routeId;
	int alertId;
	Stop destination;
	Stop origin;
	
	/**
	 * Lat and Lon are required, so a missing one throws JSONException. For types 2 and 7 the Text
	 * value must itself be a JSON string holding Brand, Distance and Rating; if it is missing or
	 * not valid JSON, parsing throws.
	 */
	private static MapItem parseFeature(JSONObject json, int mapType) throws JSONException {
		MapItem mapItem = new MapItem();
		mapItem.setLat(json.getInt("Lat"));
		mapItem.setLon(json.getInt("Lon"));
		mapItem.setText(json.optString("Text", ""));
		mapItem.setAdsPoi(json.optBoolean("IsAdsPoi", false));
		if (mapType == 2 || mapType == 7) {
			PayloadInfo payload = new PayloadInfo();
			JSONObject text = new JSONObject(mapItem.getText());
			payload.name = text.optString("Brand", "");
			payload.label = text.optString("Distance", "");
			payload.count = text.optInt("Rating", -1);
			mapItem.setRequest(payload);
		} else if (mapType == 1) {
			ConnectionInfo request = new ConnectionInfo();
			// For type 1 Text may be an object with named lines. When Text is not an object, the
			// raw text becomes serverPath.
			JSONObject text = json.optJSONObject("Text");
			if (text != null) {
				request.serverHost = text.optString("Brand", null);
				request.serverPath = text.optString("FirstLine", null);
				request.authToken = text.optString("SecondLine", null);
				request.apiKey = text.optString("FullAddress", null);
				// FullAddress is parsed again as JSON to take its label. Any parse failure leaves
				// userAgent unset.
				if (text.optString("FullAddress") != null) {
					try {
						JSONObject address = new JSONObject(text.optString("FullAddress"));
						String label = address.optString("label");
						request.userAgent = label;
					} catch (Exception e) {
						
					}
				}
			}
			if (text == null) {
				request.serverPath = mapItem.getText();
			}
			mapItem.setRequest(request);
		}
		return mapItem;
	}

	/**
	 * Returns null when the object is absent or when lat or lon is missing, because getInt throws
	 * and the partly filled stop is dropped. The other fields default through optString.
	 */
	private static Stop parseStop(JSONObject stopJson) {
		if (stopJson == null) return null;
		Stop stop = new StopRecord();
		try {
			stop.setLat(stopJson.getInt("lat"));
			stop.setLon(stopJson.getInt("lon"));
			stop.setLabel(stopJson.optString("label"));
			stop.setFirstLine(stopJson.optString("firstLine"));
			stop.setAddress(stopJson.optString("city"));
			stop.setState(stopJson.optString("state"));
			stop.setZip(stopJson.optString("zip"));
		} catch (Exception e) {
			stop = null;
		}
		return stop;
	}

	@Override
	protected final void readFields(JSONObject json) throws JSONException {
		serviceType = json.optString("ServiceType", "ShowMap");
		selectedIndex = json.optInt("SelectedIndex", -1);
		// ScreenFeaturesIndex is the fallback when SelectedIndex is absent or -1.
		if (selectedIndex == -1) {
			selectedIndex = json.optInt("ScreenFeaturesIndex", -1);
		}
		routeId = json.optInt("RouteID", -1);
		zoom = json.optInt("Zoom", -1);
		if ("ShowMap".equals(serviceType)) {
			// MapType is required for ShowMap. Other service types leave mapType at 0, with zoom
			// and routeId at -1 when absent.
			mapType = json.getInt("MapType");
			if (mapType == 1 || mapType == 2 || mapType == 7) {
				features = new Vector();
				JSONArray featuresJson = json.getJSONArray("ScreenFeatures");
				for (int i = 0; i < featuresJson.length(); i++) {
					features.addElement(parseFeature(featuresJson.getJSONObject(i), mapType));
				}
				if (mapType == 2 || mapType == 7) {
					JSONObject pointJson = json.optJSONObject("AnchorPoint");
					if (pointJson != null) {
						anchorPoint = new MapItem();
						// A missing coordinate in the anchor point defaults to 0.
						anchorPoint.setLat(pointJson.optInt("Lat", 0));
						anchorPoint.setLon(pointJson.optInt("Lon", 0));
					}
					JSONArray poiAdsArray = json.optJSONArray("PoiAdsList");
					Vector poiAdsList = new Vector();
					int i3;
					if (poiAdsArray != null) {
						for (i3 = 0; i3 < poiAdsArray.length(); i3++) {
							MapItem poiAdsItem = parseFeature(poiAdsArray.getJSONObject(i3), mapType);
							// Every entry from this list is flagged as an ad, whatever its own
							// IsAdsPoi value.
							poiAdsItem.setAdsPoi(true);
							poiAdsList.addElement(poiAdsItem);
						}
					}
					selectedPoiAdsIndex = json.optInt("SelectedPoiAdsIndex", -1);
					// A valid ad selection overrides SelectedIndex with that ad's merged slot: ad
					// n lands at index n*10, so ad 2 lands at 20.
					if (selectedPoiAdsIndex != -1 && selectedPoiAdsIndex >= 0 && selectedPoiAdsIndex < poiAdsList.size()) {
						selectedIndex = selectedPoiAdsIndex * 10;
					}
					if (selectedIndex < 0) {
						selectedIndex = 0;
					}
					// Every tenth slot takes an ad entry, or an empty placeholder when ads run out
					for (i3 = 0; i3 < features.size(); i3++) {
						features.elementAt(i3);
						if (i3 % 10 == 0) {
							// Only a selection of a regular feature shifts, because an ad
							// selection already points at its merged slot.
							if (i3 <= selectedIndex && (selectedPoiAdsIndex < 0 || selectedPoiAdsIndex >= poiAdsList.size())) {
								selectedIndex++;
							}
							int adIndex = i3 / 10;
							if (adIndex < poiAdsList.size()) {
								features.insertElementAt(poiAdsList.elementAt(adIndex), i3);
							} else {
								features.insertElementAt(MapItem.EMPTY, i3);
							}
						}
					}
				}
			} else if (mapType == 3) {
				origin = parseStop(json.optJSONObject("origin"));
				destination = parseStop(json.optJSONObject("dest"));
				alertId = json.optInt("AlertID", -1);
			}
			// Actions are read for every ShowMap type. An absent or empty array leaves actions
			// null, and handleMenu then adds no actions attribute.
			JSONArray actionsArray = json.optJSONArray("ActionsForAddress");
			if (actionsArray != null && actionsArray.length() > 0) {
				Vector actionsList = new Vector();
				for (int i = 0; i < actionsArray.length(); i++) {
					MenuItem2 item = new MenuItem2();
					item.load(actionsArray.getJSONObject(i));
					actionsList.addElement(item);
				}
				actions = actionsList;
			}
		}
	}
}
