package com.fenvovel.mapprefetch;

import com.fenvovel.cache.intcache.LongArrayList;
import com.fenvovel.sdk.framework.map.Viewport;
import com.fenvovel.sdk.impl.map.BaseMapView;
import com.fenvovel.sdk.impl.map.TileDataCache;
import com.fenvovel.sdk.impl.map.TileKeyCalculator;

import java.util.Vector;

public final class PrefetchPlanner
{

    /**
    * Plan dimensions.
    */
    public int planRows;
    public int planCols;

    /**
     * Tmp list of tilekeys
     */
    public LongArrayList tileList = new LongArrayList(10);

    /**
     * For pre-fetching, we need our own key calc. object
     */
    public TileKeyCalculator neighborSearch = new TileKeyCalculator();

    /**
    * Pending entries.
    */
    public Vector pending = new Vector();

    /**
     * Neighbor offsets, ordered outward from the center.
     */
    public int neighborOffsets[][] = new int[][] {
          { 0, 0 }, { 0, -1 }, { 0, 1 }, { -1, 0 }, { 1, 0 },
          { -1, -1 }, { -1, 1 }, { 1, -1 }, { 1, 1 }, { 0, -2 }, { 0, 2 },
          { -2, 0 }, { 2, 0 }, { -1, -2 }, { -2, -1 }, { -2, 1 }, { -1, 2 },
          { 1, -2 }, { 2, -1 }, { 2, 1 }, { 1, 2 }, { -2, -2 }, { -2, 2 },
          { 2, -2 }, { 2, 2 }, { 0, -3 }, { 0, 3 }, { -3, 0 }, { 3, 0 },
          { -1, -3 }, { -1, 3 }, { -3, 1 }, { 3, 1 }, { 1, -3 }, { 1, 3 },
          { -3, -1 }, { 3, -1 }, { -2, -3 }, { -2, 3 }, { -3, 2 }, { 3, 2 },
          { 2, -3 }, { 2, 3 }, { -3, -2 }, { 3, -2 }, { -3, -3 }, { -3, 3 },
          { 3, -3 }, { 3, 3 }
    };

    /**
     * These offsets are counted in tiles. TileCache groups tiles by its own tileSize, so both
     * group tiles the same way only when the two values are equal.
     */
    public int blockSize = 4;

    /**
     * MapDisplay used to render map.
     */
    public BaseMapView mapView;

    /**
     * Current zoom level.
     */
    public int zoomLevel;

    /**
     * Get the vp out of mapview
     */
    public Viewport mapRenderer;

    public TileCache tileCache;


    public
    PrefetchPlanner(
        int row,
        int col,
        BaseMapView mapDisplay,
        TileCache cache)
    {
        // row is not stored and planRows and planCols stay 0. col becomes zoomLevel.
        this.zoomLevel = col;
        this.mapView = mapDisplay;
        // Both prefetch methods reset origin, size, density and zoom on this viewport in place.
        mapRenderer = mapDisplay.getMapParams().createViewport();
        this.tileCache = cache;
    }
    /**
     * Basic function to determine neighbors for a "point" on the map.
     * @param x Map x-coordinate.
     * @param y Map y-coordinate.
     * @param zoom Map zoom.
     */
    public void
    prefetchNeighbors(
        int x,
        int y,
        int zoom)
    {
       //get the tilekeys for this one position
       LongArrayList tmpList = new LongArrayList(10);

       //create a 1x1 area around the point
       mapRenderer.setOffsetX(0);
       mapRenderer.setOffsetY(0);
       mapRenderer.setWidth(1);
       mapRenderer.setHeight(1);
       mapRenderer.setOriginX(x);
       mapRenderer.setOriginY(y);
       mapRenderer.setDensity(0);
       mapRenderer.setZoom(zoom);

       TileKeyCalculator tmpCalc = neighborSearch;
       Viewport vp = mapRenderer;

       mapView.invalidate();
       tmpCalc.computeTileKeys(vp, zoom);

       //get as a list of keys so we can manipulate them
       tmpCalc.writeVisibleKeys(tmpList);
       if (tmpList.size() > 0)
       {

           // Only the first key written is used, and the list is then cleared.
           long t = tmpList.get(0);
           tmpList.clear();
           //for each of the nearest neighbor blocks, queue it if its tile is not cached (a
           // neighbour off the world's edge has a negative key: no tile, and no block of its own)
           int _zoom = TileDataCache.extractZoom(t);
           // x is read from the low 24 bits, matching TileCache.splitKey.
           int _x = (int)( t & 0x00ffFFFF);
           int _y = TileDataCache.extractTileY(t);
           // Only the first 9 offsets are used: the center and its eight surrounding blocks. Each
           // offset is multiplied by blockSize, so {-1, 1} with 4 moves x by -4 and y by +4.
           for (int idx = 0; idx < 9; idx++)
           {
               long k =
                     ((long)(_zoom) << 48)
                     | ((long)(_y + (neighborOffsets[idx][1] * blockSize) ) << 24)
                     | ((long)(_x + (neighborOffsets[idx][0] * blockSize) ) << 0);
           if (k >= 0 && !tileCache.hasTile(k))
           {
               // The parameter order is zoom, x, y. Offset index 0 is x and index 1 is y.
               dropBlock(_zoom, (_x + (neighborOffsets[idx][0] * blockSize)), (_y + (neighborOffsets[idx][1] * blockSize)) );
           }
           }

       }
   }

    /**
    * Remove the given key from the tile list.
    */
    public final void
    evictTile(long key)
    {
        if (tileList != null) tileList.remove(key);
    }

    /**
    * Add the keys of all tiles in the block containing x,y to the tile list.
    * @param zoom, x, and y.
    */
    public void
    dropBlock( int z,  int x,  int y)
    {
        long evictionKey = 0;
        // This runs blockSize² times, 16 for 4. For x=83 and y=37 the base becomes 80,36, and the
        // keys cover x 80–83 and y 36–39.
        for (int _x = 0; _x < (blockSize * blockSize); _x++)
        {
            //do a check on the sub tile
            evictionKey = (long) z << 48;
            // Within the loop, _x mod blockSize steps y and _x / blockSize steps x.
            evictionKey |= (long)((y / blockSize ) * blockSize + (_x % blockSize)) << 24;
            evictionKey |= (long)((x / blockSize) * blockSize + (_x / blockSize));
            if (!tileCache.hasTile(evictionKey))
                tileList.add(evictionKey);
        }
    }

    /**
     * Queue the block of the tile at a "point" on the map if it is not cached.
     * @param x Map x-coordinate.
     * @param y Map y-coordinate.
     * @param zoom Map zoom.
     */
    public void
    prefetchTile(
        int x,
        int y,
        int zoom)
    {
       //get the tilekeys for this one position
       LongArrayList tmpList = new LongArrayList(10);


       //create a 1x1 area around the point
       mapRenderer.setOffsetX(0);
       mapRenderer.setOffsetY(0);
       mapRenderer.setWidth(1);
       mapRenderer.setHeight(1);
       mapRenderer.setOriginX(x);
       mapRenderer.setOriginY(y);
       mapRenderer.setDensity(0);
       mapRenderer.setZoom(zoom);

       TileKeyCalculator tmpCalc = neighborSearch;
       Viewport vp = mapRenderer;

       mapView.invalidate();
       tmpCalc.computeTileKeys(vp, zoom);

       //get as a list of keys so we can manipulate them
       tmpCalc.writeVisibleKeys(tmpList);

       if (tmpList.size() > 0)
       {
           long t = tmpList.get(0);
           tmpList.clear();

           // Only the block under the point is queued here; neighboring blocks are not checked.
           if (!tileCache.hasTile(t)){
               dropBlock(TileDataCache.extractZoom(t), (int)( t & 0x00ffFFFF), TileDataCache.extractTileY(t));

           }

       }
   }
}
