package com.fenvovel.ui.uilite;

import com.fenvovel.framework.stops.Stop;
import com.fenvovel.framework.uilite.Component;
import com.fenvovel.map.decoration.GpsLocationDecoration;
import com.fenvovel.map.decoration.ScrollingTextDecoration;
import com.fenvovel.map.decoration.TopRightButtonDecoration;
import com.fenvovel.sdk.api.map.MapComponent;
import com.fenvovel.sdk.api.map.MapController;
import com.fenvovel.sdk.api.map.MapEngine;
import com.fenvovel.sdk.framework.map.decoration.ConfigurableDecoration;
import com.fenvovel.sdk.framework.map.decoration.Decoration;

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
	 * The map page's name for setLayer: MAX_VALUE puts the map above the page's other children, as
	 * NavContainerView2 does with setLayer(MAX_VALUE).
	 */
	default void setLayerMask(int layer) {
		setLayer(layer);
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

	/**
	 * Repaints the map after its overlays were cleared (RouteSummaryPage.clearRouteDecorations, the
	 * same sequence, ends with repaint).
	 */
	default void resetView() {
		repaint();
	}

	/**
	 * Before the map page rebuilds its overlays: the map's requests are started (once; updateView
	 * does nothing while they run), so the overlays are drawn over a loading map.
	 */
	default void beginUpdate() {
		updateView();
	}

	/**
	 * The route decoration that a route page put on the map (the first ConfigurableDecoration in
	 * a decoration layer, as the pages find their route layer), or null.
	 */
	default Decoration getRouteDecoration() {
		return findDecoration(getMapView(), ConfigurableDecoration.class);
	}

	/**
	 * The button at the map's top right (the audio indicator, whose setVisible(false) shows its
	 * alternate image), or null while the map has none.
	 */
	default TopRightButtonDecoration getAudioIndicator() {
		return (TopRightButtonDecoration) findDecoration(getMapView(), TopRightButtonDecoration.class);
	}

	/**
	 * The pinch (scale) gesture: with it off, the map ignores a second pointer. It goes with
	 * setInteractive, which MovingMapUtil.applyMapOverlayState turns back on.
	 */
	default void setScaleVisible(boolean visible) {
		setInteractive(visible);
	}

	/**
	 * The first decoration of the given type in the map's decoration layers, then in its top
	 * layer (getConfig), or null.
	 */
	static Decoration findDecoration(MapEngine map, Class type) {
		for (int i = 0; i < map.getState(); i++) {
			MapComponent layer = map.getComponent(i);
			if (layer instanceof MapController) {
				MapController decorations = (MapController) layer;
				for (int j = 0; j < decorations.getCount(); j++) {
					if (type.isInstance(decorations.getDecorationAt(j))) {
						return decorations.getDecorationAt(j);
					}
				}
			}
		}
		MapController top = map.getConfig();
		for (int j = 0; top != null && j < top.getCount(); j++) {
			if (type.isInstance(top.getDecorationAt(j))) {
				return top.getDecorationAt(j);
			}
		}
		return null;
	}
}
