package com.fenvovel.sdk.impl.map.comm;

import com.fenvovel.sdk.framework.comm.CommBuffer;
import com.fenvovel.sdk.framework.comm.CommIndexProvider;
import com.fenvovel.sdk.framework.comm.CommListener;
import com.fenvovel.sdk.framework.map.CanvasPainter;
import com.fenvovel.sdk.framework.map.MapModel;
import com.fenvovel.sdk.framework.map.TileLoader;
import com.fenvovel.sdk.framework.map.data.MapDataSource;
import com.fenvovel.sdk.impl.map.BaseMapView;

/**
 *
 * Comm context class.
 */
public final class CommContext
        implements MapDataSource {
    private CommListener commHandler;
    private CommBuffer requestListener;
    private CommIndexProvider responseListener;
    private TileLoader mapCallback;
    private MapModel mapDataHandler;

    /**
     * Create a new map context.
     */
    public CommContext(BaseMapView view) {
    }

    /**
     * Get the comm handler.
     */
    @Override
    public final CommListener getSource() {
        return commHandler;
    }

    /**
     * Set the comm handler.
     */
    @Override
    public final void setSource(CommListener handler) {
        commHandler = handler;
    }

    /**
     * Set the map request listener.
     */
    @Override
    public final void setObserver(CommBuffer listener) {
        requestListener = listener;
    }

    /**
     * Set the map offset handler.
     */
    @Override
    public final void setHandler(CommIndexProvider handler) {
        responseListener = handler;
    }

    /**
     * Set the painter on the tile listener and connect the comm handler.
     */
    @Override
    public final void setPainter(CanvasPainter handler) {
        if (mapDataHandler != null) {
            mapDataHandler.setRenderer(handler);
        }
        if (commHandler != null) {
            commHandler.connect();
        }
    }

    /**
     * Set the map view callback.
     */
    @Override
    public final void setViewport(TileLoader callback) {
        mapCallback = callback;
    }

    /**
     * Set the map tile listener.
     */
    @Override
    public final void setTileListener(MapModel listener) {
        mapDataHandler = listener;
    }

    /**
     * Get the map view callback.
     */
    @Override
    public final TileLoader getViewport() {
        return mapCallback;
    }

    /**
     * Get the map request listener.
     */
    @Override
    public final CommBuffer getObserver() {
        return requestListener;
    }

    /**
     * Get the map offset handler.
     */
    @Override
    public final CommIndexProvider getHandler() {
        return responseListener;
    }

    /**
     * Pass the request listener and offset handler to the comm handler.
     */
    @Override
    public final void clear() {
        CommListener protocol = commHandler;
        CommBuffer commListener = requestListener;
        CommIndexProvider offsetHandler = responseListener;
        if ((protocol != null)
                && (commListener != null)
                && (offsetHandler != null)) {
            protocol.resolveStatus(commListener, offsetHandler);
        }
    }

    /**
     * Flush the map data store.
     */
    @Override
    public final void flush() {
        // flush tile store
        if (mapDataHandler != null) {
            mapDataHandler.reset();
        }
        // flush comm status
        if (requestListener != null) {
            requestListener.flush();
        }
    }

    /**
     * Get the map tile listener.
     */
    @Override
    public final MapModel getTileListener() {
        return mapDataHandler;
    }

    /**
     * Release the map.
     */
    @Override
    public final void release() {
        if (mapDataHandler != null) {
            mapDataHandler.clear();
        }
        if (commHandler != null) {
            commHandler.disconnect();
        }
    }
}
