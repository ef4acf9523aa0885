package com.fenvovel.sdk.impl.map;

import com.fenvovel.sdk.framework.map.data.MapDataSource;

/**
 * Base of the handlers that take the replies of a map data source: the map view the tiles are for
 * and the source they came from.
 */
public abstract class TileReplyHandler {
    protected BaseMapView renderer;

    protected MapDataSource dataSource;

    protected TileReplyHandler(BaseMapView renderer, MapDataSource dataSource) {
        this.renderer = renderer;
        this.dataSource = dataSource;
    }
}
