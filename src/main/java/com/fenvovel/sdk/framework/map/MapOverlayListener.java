/*
 * Map component that receives the painter and viewport, hears of viewport changes with a list of
 * ids, and tracks per-index visibility and enablement.
 */
package com.fenvovel.sdk.framework.map;

import com.fenvovel.cache.intcache.LongArrayList;
import com.fenvovel.sdk.api.map.MapComponent;

public interface MapOverlayListener extends MapComponent {
	@Override
	void setView(CanvasPainter painter, Viewport viewport, boolean model);
	void onViewportChanged(Viewport viewport, LongArrayList idList);
	void onVisibilityChanged(int indexOfFive, boolean visible);
	boolean isEnabledAt(int index);
}
