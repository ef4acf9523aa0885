package com.fenvovel.map.decoration;

import com.fenvovel.framework.ui.Display2;
import com.fenvovel.sdk.api.map.MapEngine;
import com.fenvovel.sdk.framework.map.decoration.Decoration;
import com.fenvovel.sdk.framework.map.decoration.PositionedDecoration;
import com.fenvovel.sdk.framework.map.decoration.TextDecoration;

/**
 * Creates the decorations used by the map.
 * @see com.fenvovel.sdk.api.map.MapEngine
 * @see Decoration
 */
public final class DecorationFactory extends com.fenvovel.sdk.framework.map.decoration.DecorationFactory {
    /**
     * Creates an image decoration.
     * @param map map that this decoration will be drawn on
     * @param image The image that will be used as the decoration
     * @param xOffset x offset of the decoration
     * @param yOffset y offset of the decoration
     * @param index not used; the decoration is always created with 3
     * @return a new image decoration
     * @see MapEngine
     * @see ImageDecoration
     */
    public static Decoration createIndicator(final MapEngine map,
        final Display2 image, final int xOffset, final int yOffset, final int index) {
        return new ImageDecoration(map, image, xOffset, yOffset, 3);
    }

    /**
     * Create a simple zoom control decoration for a map.
     * @param map the map this decoration will be drawn on
     * @see com.fenvovel.sdk.api.map.MapEngine
     * @see ZoomControlDecoration
     * @return a new zoom control decoration
     */
    @Override
    public PositionedDecoration createPositionedDecoration(final MapEngine map) {
        // Each call builds a new zoom control; nothing is shared between maps.
        return new ZoomControlDecoration(map);
    }

    /**
     * Creates a marker label decoration.
     * @param mapEngine    the map engine.
     * @param x      x coordination
     * @param y      y coordination
     * @param title  display title.
     * @param address detail address.
     * @return a new marker label decoration
     * @see com.fenvovel.sdk.api.map.MapEngine
     * @see MarkerLabelDecoration
     */
    @Override
    public TextDecoration createTextDecoration(final MapEngine mapEngine, final int x, final int y,
        final String title, final String address) {
        // Coordinates and text are passed through unchanged.
        return new MarkerLabelDecoration(mapEngine, x, y, title, address);
    }
}
