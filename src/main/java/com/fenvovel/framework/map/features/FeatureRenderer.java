/*
 * A Sizable item that draws itself on a Graphics at a given x and y, with zoom, visibility,
 * opacity, color and margin properties.
 */
package com.fenvovel.framework.map.features;

import com.fenvovel.framework.map.Sizable;
import com.fenvovel.framework.ui.Graphics;

public interface FeatureRenderer extends Sizable
{
    int getZoom();
    
    boolean isVisible();
    
    void render(final Graphics graphics, final int x, final int y);
    
    void setOpacity(final int opacity);
    
    int getColor();
    
    int getMargin();
    
    void setMargin(final int margin);
}
