package com.fenvovel.framework.map;

import com.fenvovel.framework.map.features.FeatureVisual;

/**
 * A map tile containing rendered map items.
 */
public interface TileData extends Sizable, RawTileData {
    /**
     * TileLoader.loadItems treats a null getItems result as a tile with no items.
     */
    void setItems(MapItem[] items);

    MapItem[] getItems();

    FeatureVisual[] getStyles();

    byte getKind();

    void setSize(int nSize);
}
