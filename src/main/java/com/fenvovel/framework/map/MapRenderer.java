package com.fenvovel.framework.map;

public interface MapRenderer {
    void setLayer(int layer);

    /** The sign band's height: the value setLayer stores and getState returns (MapController.getSignOverlay). */
    default void setIconHeight(int height) {
        setLayer(height);
    }

    int computeIndex(int key, int nLen, int nDelta, int nStart, int nEnd, int nOffset);

    /**
     * TileLoader.loadItems reads a LongIndex's count as the tile count and its length as the
     * neighbor radius.
     */
    LongIndex findTile(long key);

    void render(MapGrid input, int nLod, boolean bGrid, boolean bTile);

    int[] filterTiles(int[] input, int[][] tileFilter, int[][] bounds, MapItem next);

    short[] filterItems(short[] result, int[][] grid, int[][] bounds, int layer, byte bIndex, boolean bSel, MapItem mi);

    int getState();

    int[][] getGrid();

    LongIndex getCurrentTile();

    void release();

    /** The app's name for release: the renderer's buffers are its cache (MapViewBase.stop releases them so). */
    default void clearCache() {
        release();
    }

    /** Going to the background hands the buffers back too (BackgroundTask, next to the session's suspend). */
    default void suspend() {
        release();
    }
}
