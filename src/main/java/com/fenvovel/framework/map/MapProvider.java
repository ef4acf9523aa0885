package com.fenvovel.framework.map;

/**
 * What the application context hands out as its map provider: the map factory, seen from the
 * callers that only need its default style list.
 */
public interface MapProvider {
    ObjectList getDefaultStyle();
}
