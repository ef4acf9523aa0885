package com.fenvovel.mapprefetch;

/**
 * Information about a cached tile block, kept without the tile data itself.
 */
public final class CacheEntry
{

    
    //Tile Index;
    public long tileKey;
    
    
    /**
     * TileCache.getEntry sends zoom 15 and below to the low-zoom table, and higher zooms to the
     * high-zoom table.
     */
    public int zoom;
    
    // Number of bytes held by this entry;
    public long byteCount;
    
    // Number of rows in this tile entry
    public int rowCount;
    
    // Time of the first update.
    public long startTime;
    
    // Time of the last update.
    public long endTime;
    
    // Time it was last accessed
    public long lastAccess;
    
    // Time it was last updated
    public long updateTime;
    

    /**
     * Constructs a CacheEntry with the specified information.
     * 
     * 
     * @param tileKey The unique key of the tile.
     * @param zoom Zoom level of the tile
     * @param byteCount Number of bytes held by this entry;
     * @param rowCount Number of rows in this tile entry
     * @param startTime Time of the first update.
     * @param endTime Time of the last update.
     * @param lastAccess Time it was last accessed
     * @param pageCount Unused
     * @param pageNum Unused
     * @param packageName Unused
     */
    public 
    CacheEntry(
        long tileKey,
        int zoom,
        long byteCount,
        int rowCount,
        long startTime,
        long endTime,
        long lastAccess,
        int pageCount,
        int pageNum,
        String packageName
    )
    {
        // pageCount, pageNum and packageName are never stored, and updateTime stays 0 unless set
        // directly.
        this.tileKey = tileKey;
        this.zoom = zoom;
        this.byteCount = byteCount;
        this.rowCount = rowCount;
        this.startTime = startTime;
        this.endTime = endTime;
        this.lastAccess = lastAccess;
    }

    /**
     * Nothing limits the sign of bytes, so a negative value lowers byteCount and may take it below
     * zero.
     */
    public final void addBytes(long bytes)
    {
        byteCount += bytes;
    }
}
