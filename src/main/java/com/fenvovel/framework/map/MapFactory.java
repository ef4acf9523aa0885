/*
 * Creates the map's building blocks (zoom levels, renderer, controller, models and features) and
 * supplies a default style, on top of MapProvider.
 */
package com.fenvovel.framework.map;

import com.fenvovel.framework.comm.ConnectionInfo;
import com.fenvovel.framework.comm.Connection;
import com.fenvovel.framework.data.HandlePool;
import com.fenvovel.framework.map.features.Feature;
import com.fenvovel.framework.thread.ThreadManager;

/**
 * Factory for creating map feature instances.
 */
public interface MapFactory extends MapProvider {
    ZoomLevels createZoomLevels(ServiceLocator serviceProxy);

    ObjectList getDefaultStyle();

    /**
     * Takes a ZoomLevels such as createZoomLevels returns; createController needs one too, so zoom
     * levels must exist before either is built.
     */
    MapRenderer createRenderer(ZoomLevels level, HandlePool store);

    /**
     * Takes two separate ThreadManager arguments along with the connection, handle pool and zoom
     * levels.
     */
    MapController createController(ServiceLocator val,
                                   ThreadManager outboundManager,
                                   ThreadManager executor,
                                   ConnectionInfo connection,
                                   HandlePool dataFactory, int appData,
                                   int width, Connection packetHeader,
                                   ZoomLevels levels);

    MapModel createModel(int nType);

    Feature createFeature(int b, int nX, int nY, int nZ);
}
