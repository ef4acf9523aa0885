package com.fenvovel.framework.map.ui;

/**
 * Overlay with an id and an alignment that can be read and set.
 */
public interface MapOverlayView
{
    int getOverlayId();
    
    void refresh2();
    
    int getAlignment2();
    
    void setAlignment2(final int alignment);
}
