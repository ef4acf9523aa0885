package com.fenvovel.framework.map.ui;

/**
 * Gives a map view its lowest and highest zoom level, and hears each zoom change and each drag.
 */
public interface MapOverlayView
{
    int getMinZoomLevel();
    
    void onMapDragged();
    
    int getMaxZoomLevel();
    
    void setZoomLevel(final int level);
}
