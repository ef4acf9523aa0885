package com.fenvovel.framework.ui;

import com.fenvovel.framework.comm.Connection;
import com.fenvovel.framework.map.MapModel;
import com.fenvovel.framework.map.features.RoadFeature;
import com.fenvovel.framework.map.ui.MapOverlayView;

import java.util.Vector;

/**
 * Map display with lifecycle, overlays and input handling.
 */
public interface MapView {

    public void setViewport(Viewport v);

    public void attachCanvas(Graphics g);

	public void onResume();

    public void onPause();

    public Viewport getViewport();


	/**
	 * panZoom chooses whether the new map is shown with pan and zoom applied.
	 */
	public void setMapWithRedraw(MapModel mm, boolean panZoom);

    public void addOverlay(MapOverlayView overlay);

    public void setEnabled(boolean status);

    /**
     * Returns true when the view consumed the event.
     */
    public boolean handleEvent(InputEvent event);

    public int getWidth();

	public void setVisible(boolean b);

	public int getHeight();

	public RoadFeature getFeatures();

	public Connection getCommChannel();


	public void update();

	public boolean isShown();

	public boolean isLoading();


	/**
	 * start and stop run alongside onResume and onPause.
	 */
	public void start();

	public void stop();

	/**
	 * The marks laid over the shown map (the markers of its model, which the moving map sets);
	 * clear() drops them until the next map is shown.
	 */
	public Vector getBreadcrumbLayer();

	/**
	 * Whether the route of the shown map is drawn.
	 */
	public void setRouteVisible(boolean visible);

	/**
	 * The map's viewport, which holds the shown map (getPosition) and repaints it (refresh).
	 */
	public default Viewport getMapComponent() {
		return getViewport();
	}

	/**
	 * The moving map's zoom commands: the implementation zooms in on onResume and out on onPause.
	 */
	public default void zoomIn() {
		onResume();
	}

	public default void zoomOut() {
		onPause();
	}

	/**
	 * Whether the map shows the cell (network) location rather than a GPS fix. The view keeps it in
	 * its setEnabled/isShown flag, which nothing else sets or reads.
	 */
	public default void setCellMode(boolean cellMode) {
		setEnabled(cellMode);
	}

	public default boolean isCellMode() {
		return isShown();
	}
}
