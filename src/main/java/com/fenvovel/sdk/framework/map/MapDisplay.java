/*
 * Extends MapController with the size, origin, padding, zoom, density and decoration settings of a
 * map display, plus getters for size, decoration and rotation.
 */
package com.fenvovel.sdk.framework.map;

import com.fenvovel.sdk.api.map.MapController;
import com.fenvovel.sdk.framework.map.decoration.PositionedDecoration;

public interface MapDisplay extends MapController {
		
	/***********************
	 * Basic configuration
	 ***********************/
	
	void setDecoration(PositionedDecoration list);
	void setSize(int width, int height);
	void setOrigin(int x, int y);
	void setPadding(int leftRight, int topBottom);
	void setViewport(int zoomLevel, int screenDensity);

	int getWidth();
	int getHeight();
	PositionedDecoration getDecoration();
	
	int getRotation();

}
