/*
 * Base for map layers that keep a list of decorations, the engine cast to BaseMapView, an optional
 * data source and a visibility flag. Hit tests walk the list from the end, so the decoration added
 * last wins. Refresh, release and painter changes are forwarded to the data source only when one
 * is set.
 */
package com.fenvovel.sdk.impl.map;

import java.util.Vector;

import com.fenvovel.sdk.api.map.MapComponent;
import com.fenvovel.sdk.api.map.MapEngine;
import com.fenvovel.sdk.framework.map.CanvasPainter;
import com.fenvovel.sdk.framework.map.data.MapDataSource;
import com.fenvovel.sdk.framework.map.decoration.Decoration;

/**
 * Holds configuration and running state for a cache or decoration layer.
 */
public abstract class DecorationLayer implements MapComponent {
	protected Vector decorations;
	protected BaseMapView mapEngine;
	MapDataSource dataSource;
	protected boolean visible = true;

    protected DecorationLayer(MapEngine mapEngine) {
		this.decorations = new Vector();
		// The engine must be a BaseMapView, or this cast throws ClassCastException.
		this.mapEngine = (BaseMapView) mapEngine;
	}

	public final int getCount() {
		return decorations.size();
	}

	public final Decoration getDecorationAt(int index) {
		// An index past the end falls back to the first element; on an empty list elementAt(0)
		// still throws.
		if (index >= decorations.size()) index = 0;
		return (Decoration) decorations.elementAt(index);
	}

	@Override
	public Decoration findDecoration(int px, int py) {
		Decoration deco = null;
		for (int i = decorations.size() - 1; i >= 0; i--) {
			deco = getDecorationAt(i);
			if (deco.isVisible() && deco.contains(px, py)) return deco;
		}
		return null;
	}

	@Override
	public void setViewport(CanvasPainter renderer) {
		if (dataSource != null) dataSource.setPainter(renderer);
	}

	@Override
	public void setEnabled(boolean visible) {
		this.visible = visible;
	}

	@Override
	public boolean isReady() {
		// Readiness here is only the visibility flag set by setEnabled.
		return visible;
	}

	@Override
	public final void refresh() {
		if (dataSource != null) dataSource.release();
	}

	@Override
	public void release() {
		if (dataSource != null) dataSource.flush();
	}

    /**
     * @return the mapData
     */
    @Override
    public final MapDataSource getMapData() {
        return this.dataSource;
    }
}
