/*
 * Holds one map feature: integer latitude and longitude, display text, an ad flag and a Connection
 * built from the feature text. MapRequest fills these fields through the setters. EMPTY is a
 * shared instance with default values that MapRequest inserts as a placeholder in feature lists.
 */
package com.fenvovel.module.browser.localservice.map;

import com.fenvovel.framework.comm.Connection;

public final class MapItem {
	public static MapItem EMPTY = new MapItem();
	private boolean adsPoi;
	private int lat;
	private String text;
	private Connection request;
	private int lon;

	public final Connection getRequest() {
		return request;
	}

	public final void setText(String text) {
		this.text = text;
	}

	public final void setAdsPoi(boolean adsPoi) {
		this.adsPoi = adsPoi;
	}

	public final void setLat(int lat) {
		this.lat = lat;
	}

	public final void setRequest(Connection request) {
		this.request = request;
	}

	public final String getText() {
		return text;
	}

	public final void setLon(int lon) {
		this.lon = lon;
	}

	public final int getLat() {
		return lat;
	}

	public final int getLon() {
		return lon;
	}

	public final boolean isAdsPoi() {
		return adsPoi;
	}
}
