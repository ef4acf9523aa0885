/*
 * Shows the navigation session's map panel through a viewport that fills the card. detach posts a
 * RefreshTask once and will not post another until refresh clears trackingPending. The task reads
 * the package-private fields to build a map layer and centre it on routeStop, or on centerX and
 * centerY as set by onPageUp and onPageDown. refresh sizes the viewport from the card's own size,
 * falling back to the session's screen size, and hands the viewport to the panel.
 */
package com.fenvovel.ui.uilite.android;

import android.content.Context;

import com.fenvovel.framework.audio.AudioHost;
import com.fenvovel.framework.map.MapModel;
import com.fenvovel.framework.map.ui.MapOverlayView;
import com.fenvovel.framework.stops.Stop;
import com.fenvovel.framework.ui.MapView;
import com.fenvovel.framework.ui.Viewport;
import com.fenvovel.framework.uilite.Component;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.framework.uilite.android.ComponentContainer;
import com.fenvovel.ui.uilite.StopListener;

import java.util.Hashtable;

public final class MapTrackingScreen extends ComponentContainer
	implements MapOverlayView, StopListener {
	
	private MapView panel;
	private Viewport overlayItem;
	Stop routeStop;
	MapModel mapLayer;
	AudioHost navigationSession;
	private int tiltLevel;
	short styleId;
		
	private int zoomLevel;
	
	private boolean nightMode;	
	boolean followEnabled;
	
	/**
	 * Set when detach posts a RefreshTask and cleared by refresh, so only one task is pending at a
	 * time.
	 */
	private boolean trackingPending; // updates buffer

	public MapTrackingScreen(int i, Hashtable object, Context activity, AudioHost audioHost, 
		Toolkit screen) 
	{
		super(i, null, activity, screen);				
		navigationSession = audioHost;
		
		panel = navigationSession.getMapPanel();
		overlayItem = screen.createViewport(-1, panel);
		
		followEnabled = false;
		panel.setVisible(false);
		((Component)overlayItem).setViewEnabled(false);
		// The viewport fills the card's map area in height, as NavMapContainer's does (its view
		// measures no height of its own).
		((Component)overlayItem).setX(Integer.MAX_VALUE);
		nightMode = true;
		styleId = 0;
		zoomLevel = 0;
		tiltLevel = 6;
		
		setHeight(Integer.MAX_VALUE);
		setX(Integer.MAX_VALUE);
		
		add((Component)overlayItem);
	}
	
	final MapModel createMapLayer() {
		// Factory id 5 is used while nightMode is true, which the constructor sets, and 4
		// otherwise.
		int factoryId = nightMode ? 5 : 4;
		return navigationSession.getMapPositionFactory().createModel(factoryId);
	}
	
	/**
	 * The layer is reused if it exists; the first argument feeds both detail and tile width, the
	 * second both LOD level and scale, and the layer is then given weight 10 and registered with
	 * the map controller.
	 */
	final void centerMapAt(int lat, int lon) {
		// define map layer
		if (mapLayer == null) {
			mapLayer = createMapLayer();
		}		
		
		mapLayer.setDetail(lat);
		mapLayer.setLodLevel(lon);
		mapLayer.setTileWidth(lat);
		mapLayer.setScale(lon);
		
		mapLayer.setWeight(10);
		
		// add layer
		navigationSession.getMapController().findModel(mapLayer, true);
	}
	
	/*Lifecycle */
	@Override
	public final void detach() {
		// While a task is pending, further detach calls post nothing.
		if (!trackingPending) {
			trackingPending = true;
			resourceLoader.postCallback(new RefreshTask(this));
		}
	}
	
	/* MapOverlayView */
	@Override
	public final int getMinZoomLevel() {
		return zoomLevel;
	}
	
	@Override
	public final void setItem(Stop object) {
		this.routeStop = object;
	}
	
	@Override
	public final int getMaxZoomLevel() {
		return tiltLevel;
	}
	
	@Override
	public final void setZoomLevel(int i) {
		navigationSession.getMapController();
	}
	
	@Override
	public final void onMapDragged() {
	}
	
	@Override
	public final void onPageUp(int i) {
		// Stored as the first centre coordinate used by RefreshTask when there is no route stop.
		this.centerX = i;
	}
	
	@Override
	public final void onPageDown(int i) {
		// Stored as the second centre coordinate used by RefreshTask when there is no route stop.
		this.centerY = i;
	}
	
	/*TargetScreen */
	int centerX, centerY;
	
	@Override
	public final void refresh() {
		trackingPending = false;
		
		// Height goes into x and width into y; MAX_VALUE and MAX_VALUE - 1 count as unresolved
		// sizes and are replaced by the session's screen sizes.
		int x = getHeight();
		int y = getWidth();
		if (x == Integer.MAX_VALUE || x == Integer.MAX_VALUE - 1) {
			x = navigationSession.getScreenHeight();
		}
		if (y == Integer.MAX_VALUE || y == Integer.MAX_VALUE - 1) {
			y = navigationSession.getScreenWidth();
		}
		((Component)overlayItem).setExplicitWidth(x);
		((Component)overlayItem).setMargin(y);
		panel.setViewport(overlayItem);
	}
}
