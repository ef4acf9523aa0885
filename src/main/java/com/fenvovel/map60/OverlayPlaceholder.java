/*
 * Reports a fixed zoom range from 0 to the last LEVEL_TABLE row, so a 20-row table gives 0 to 19;
 * zoom changes and drags are ignored.
 */
package com.fenvovel.map60;

import com.fenvovel.framework.map.ZoomLevels;
import com.fenvovel.framework.map.ui.MapOverlayView;

/** 
 * Fixed range over the whole zoom level table
 */
final class OverlayPlaceholder implements MapOverlayView {
	@Override
	public final int getMinZoomLevel() {
		return 0;
	}
	@Override
	public final int getMaxZoomLevel() {
		return ZoomLevels.LEVEL_TABLE.length-1;
	}
	@Override
	public final void setZoomLevel(int i) {}
	@Override
	public final void onMapDragged() {}
}
