package com.fenvovel.framework.map;

/**
 * An object that knows its pixel size.
 */
public interface Sizable {
    /**
     * TileData extends this interface, so every tile reports a pixel size.
     */
    int getPixelSize();
}
