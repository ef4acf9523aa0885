/*
 * Holds one tile's polyline shapes and label styles, and turns the labels into text decorations
 * through a supplied factory, caching them until a different label array is set. The level field
 * is what the tile reports as its priority, and the loaded flag is what it reports as dirty;
 * ImageLayer draws a dirty tile as a raster image and otherwise draws its shapes.
 */
package com.fenvovel.sdk.impl.map;

import com.fenvovel.sdk.api.map.MapEngine;
import com.fenvovel.sdk.framework.map.MapTileLayer;
import com.fenvovel.sdk.framework.map.decoration.DecorationFactory;
import com.fenvovel.sdk.framework.map.decoration.TextDecoration;

/**
 * Provides a map tile with vector shapes and label decorations for map caches.
 */
public final class DecoratedTile extends CacheEntry implements MapTileLayer {
	private PolylineShape shapes[];
	public int level;
	public boolean loaded;
	private LabelStyle[] labels;
	private TextDecoration[] decorations;

	public final void setShapes(PolylineShape[] shapes) {
		this.shapes = shapes;
	}

	public final void setLabels(LabelStyle[] labels) {
		// Setting a different array drops the cached decorations so the next getDecorations call
		// rebuilds them, while passing the same array keeps them.
		if (this.labels != labels) this.decorations = null;
		this.labels = labels;
	}

	@Override
	public final TextDecoration[] getDecorations(MapEngine engine, 
            DecorationFactory factory) {
		// Decorations are built once, one per label in label order, from each label's alignment,
		// text, icon and offset; later calls return the cached array, and with no labels the
		// result is null.
		if (decorations == null && labels != null) {
			decorations = new TextDecoration[labels.length];
			for (int i = 0; i < labels.length; i++) {
				decorations[i] = factory
						.createTextDecoration(engine,
								labels[i].getHorizontalAlign(),
								labels[i].getVerticalAlign(),
								labels[i].getText(), labels[i].getIcon());
				decorations[i].setOffset(labels[i].getOffsetX(), labels[i]
						.getOffsetY());
			}
		}
		return decorations;
	}

	@Override
	public final boolean isDirty() {
		return loaded;
	}

	@Override
	public final int getPriority() {
		return level;
	}

	public final PolylineShape[] getShapes() {
		return shapes;
	}

	@Override
	public final int getLength() {
		return 206;
	}
}
