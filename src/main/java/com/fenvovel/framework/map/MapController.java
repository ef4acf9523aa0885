package com.fenvovel.framework.map;

import com.fenvovel.framework.comm.ConnectionInfo;
import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.framework.data.ObjectStore;
import com.fenvovel.framework.ui.MapView;

/**
 * Controls map rendering lifecycle, model binding, and interaction
 * coordination.
 */
public interface MapController {
    /**
     * The flag and the int argument are passed on together with the data buffer.
     */
    void load(DataBuffer data, boolean enabled, int moCurrent);

    int findModel(MapModel css, boolean flag);

    void stop();

    void setVisibleFlag(boolean fill);

    void attachComm(ConnectionInfo prNum);

    MapRenderer getRenderer();

    TileCodec getCodec();

    void setListener(ItemSource object);

    MapView getView();

    void start();

    void setActive(boolean b);

    boolean isBusy();

    void setSource(ObjectStore modCtrl);

    void tick();

    TileData[] queryTiles(int t, int m, int b, int l);

    void setPaused(boolean paused);

    ZoomLevels getZoomLevels();

    /**
     * In MapState, visibility checks need non-null toggles from the bound model.
     */
    void setModel(MapModel tree);

    void reset();

    void setSmooth(boolean smooth);

    void flush();

    /** The map's timed events (LiteDataLoader hands the records of types 152 to 154 to it). */
    MapEventStore getLocation();

    /** Drops the traffic records the map holds (the traffic session has ended) and redraws. */
    void clearTraffic();

    /** With alerts off, the cameras and speed traps of the timed events stay off the map. */
    void setCameraAlertsEnabled(boolean enabled);

    /**
     * The renderer holds the height of the sign band at the top of the map (its state, 28 px while
     * unset), which the render task passes on as the map's top margin.
     */
    default MapRenderer getSignOverlay() {
        return getRenderer();
    }

    /** The app's name for reset: the last requested load is replayed, which redraws the map. */
    default void refresh() {
        reset();
    }

    /** Shows or hides the camera items (incident index 7, which setSmooth switches; see MapViewBase.isTrafficVisible). */
    default void setCameraVisible(boolean visible) {
        setSmooth(visible);
    }

    /** Shows or hides the traffic incidents (index 8, which setVisibleFlag switches). */
    default void setIncidentsVisible(boolean visible) {
        setVisibleFlag(visible);
    }

    /** Shows the given position: the moving map's name for findModel, which starts its load. */
    default void setPosition(MapModel position, boolean flag) {
        findModel(position, flag);
    }

    default void showPosition(MapModel position) {
        findModel(position, false);
    }
}
