package com.fenvovel.framework.ui;

import com.fenvovel.framework.comm.Connection;
import com.fenvovel.framework.map.MapModel;
import com.fenvovel.framework.map.features.RoadFeature;
import com.fenvovel.framework.map.ui.MapOverlayView;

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

}
