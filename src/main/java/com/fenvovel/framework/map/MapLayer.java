package com.fenvovel.framework.map;

/**
 * A layer drawn over the map (a button, a bar, a panel) that may take the map's input events.
 */
public interface MapLayer extends ClickFilter {
    boolean isEnabled();

    boolean isFocusable();
}
