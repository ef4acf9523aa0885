package com.fenvovel.ui.uilite;

import com.fenvovel.framework.stops.Stop;
import com.fenvovel.framework.uilite.Component;
import com.fenvovel.map.decoration.GpsLocationDecoration;
import com.fenvovel.map.decoration.ScrollingTextDecoration;
import com.fenvovel.sdk.api.map.MapEngine;

import java.util.Vector;

/**
 * The map widget of the screens: a map with markers, a route, a title and the GPS decoration;
 * MapDecorationView is the implementation that UiFactory.createMapWidget returns.
 */
public interface MapViewScreen extends Component {

	void showPrevious();

	boolean isMapReady();

	boolean isMapVisible();

	void setItem(Stop stop);

	void setTitleVisible(String text, boolean visible);

	void setRoutePoints(Vector points);

	void drawRoute(Vector points, int selectedIndex, int minLabelIndex, int redrawZ, int arrowSize);

	void setCompassEnabled(boolean enabled);

	void zoomIn();

	void zoomOut();

	GpsLocationDecoration getDecorationLayer();

	ScrollingTextDecoration getDecorationOverlay();

	void setCenterAndZoom(int centerX, int centerY, int zoom);

	void showLoading();

	void hideLoading();

	void setMarkers(Vector points);

	void panTo(int delta, int angle);

	void setTrafficVisible(boolean visible);

	void recenter();

	void setNightMode(boolean enabled);

	void updateView();

	MapEngine getMapView();

	void invalidateMap();

	void setInteractive(boolean interactive);

	void revalidate();

	/*
	 * The names the map screens use. updateView starts the map's requests and recenter stops
	 * them; drawRoute places a callout per item around the selected one; revalidate clears them.
	 */
	default void activate() {
		updateView();
	}

	default void deactivate() {
		recenter();
	}

	default MapEngine getMapEngine() {
		return getMapView();
	}

	default void setCenter(int centerX, int centerY, int zoom) {
		setCenterAndZoom(centerX, centerY, zoom);
	}

	default void setCompassVisible(boolean visible) {
		setCompassEnabled(visible);
	}

	default void showPins(Vector pins, int selIdx, int minLabelIdx, int redrawZPos, int arrowSize) {
		drawRoute(pins, selIdx, minLabelIdx, redrawZPos, arrowSize);
	}

	default void setConnections(Vector points) {
		setMarkers(points);
	}

	default void clearOverlays() {
		revalidate();
	}

	default void resetOverlays() {
		revalidate();
	}

	default void setTracking(boolean tracking) {
		setTrafficVisible(tracking);
	}

	/** The layer (z order) of the map screen; the component keeps it where setHeight stores it. */
	default void setLayer(int layer) {
		setHeight(layer);
	}

	/**
	 * The names the map pages use for the callout selection: MapDecorationView selects the previous
	 * callout in showPrevious and the next in zoomOut; isMapVisible/isMapReady tell whether there is
	 * a previous/next one (the pages' prev/next buttons 15128/15129 follow them).
	 */
	default void selectPrevious() {
		showPrevious();
	}

	default void selectNext() {
		zoomOut();
	}

	default boolean canZoomIn() {
		return isMapVisible();
	}

	default boolean canZoomOut() {
		return isMapReady();
	}

	/**
	 * Shows the step counter (step of total), which panTo sets up.
	 */
	default void showStep(int step, int total) {
		panTo(step, total);
	}

	/**
	 * The location marker, which follows the position (setActive; setFollowing is its auto-centre).
	 */
	default GpsLocationDecoration getMapCanvas() {
		return getDecorationLayer();
	}

	/**
	 * Repaints the map after the pins changed.
	 */
	default void refreshPins() {
		refresh();
	}
}
