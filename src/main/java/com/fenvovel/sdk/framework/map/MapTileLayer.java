/*
 * Tile that also has a priority and can build its text decorations from a map engine and a
 * decoration factory.
 */
package com.fenvovel.sdk.framework.map;

import com.fenvovel.sdk.api.map.MapEngine;
import com.fenvovel.sdk.framework.map.decoration.DecorationFactory;
import com.fenvovel.sdk.framework.map.decoration.TextDecoration;

public interface MapTileLayer extends MapTile {
	int getPriority();
	@Override
	boolean isDirty();
	public TextDecoration[] getDecorations(MapEngine map, DecorationFactory factory);
}
