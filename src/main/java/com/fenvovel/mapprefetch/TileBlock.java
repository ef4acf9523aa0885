package com.fenvovel.mapprefetch;

import com.fenvovel.sdk.impl.map.TileDataCache;

/**
 * A TileBlock stores a square of tiles together under a single block key.
 * Each tile is placed by its position within the block.
 */
public final class TileBlock
{


    /**
     * The key for this block.
     */
    private long blockKey;

    /**
     * How big in tiles is the shape of this block.
     * (e.g. 2 -> 2x2 block).
     */
    private int side;

    /**
     * The tile data of this block.
     */
    public byte[][] tiles;
    public int[] tileSizes;
    /**
     * Expiry time for this block.
     */
    public long expiry;

    /**
     * Total size of this block.
     */
    private int dataSize;

    /**
     * Construct the tile block with the given shape.
     *
     * @param side Side of a tile (e.g. 3 -> 3x3 block).
     */
    public
    TileBlock(int side)
    {
        // A side of zero or less falls back to 4. Both arrays hold side*side slots, for example 3
        // gives 9.
        this.side = side <= 0 ? 4 : side;
        this.tiles = new byte[this.side * this.side][];
        this.tileSizes = new int[this.side * this.side];
    }

    /**
     * Estimate the size of this tile block based on an assumed 4 byte integer
     * per sizeof tile entry, and the tile byte data.
     *
     * @return The number of bytes this block is constructed from.
     */
    public final int estimateSize()
    {
        // This assumes 4 bytes per slot plus the tile bytes: side 4 with 1000 data bytes gives 64
        // + 1000 = 1064.
        return (side * side * 4) + dataSize;
    }

    /**
     * Place
     * a tile in the tile block by the given row and column based on the
     * tile key.
     *
     * @param tileData Byte array of the tile data.
     * @param tileKey The tilekey.
     */
    public final void
    putTile(
        byte[] tileData,
        long tileKey)
    {
        // Null or empty data leaves the slot, the key and dataSize unchanged.
        if (tileData == null || tileData.length == 0)
        {
            return;
        }

        long x = tileKey & 0xFFFFFFl;
        long y = TileDataCache.extractTileY(tileKey);
        long zoom = TileDataCache.extractZoom(tileKey);

        // Only the first tile fixes the key, and later tiles are not checked against it. A
        // computed key of 0 leaves it unset, so the next put computes it again.
        if (blockKey == 0)
        {
            blockKey =
                (zoom << 48)                   // zoom level
                |(         (y / side) << 24)   // cell y
                |(x / side);                   // cell x
        }
        // For side 4, x=83 and y=37 give slot 3*4 + 1 = 13.
        int idx = (int) ((x % side) * side) + (int)(y % side);

        dataSize -= tiles[idx] == null ? 0 : tiles[idx].length;
        tiles[idx] = tileData;
        // Putting a tile into a filled slot replaces the old length with the new one.
        dataSize += tileData.length;
    }

    /**
     * Does the tile block has the same key as that of the given tilekey.
     *
     * @param key Tilekey for tiles.
     * @return Return true if the block contains tiles in same area. otherwise
     * false.
     */
    public final boolean hasKey(long key)
    {
        return blockKey == key;
    }

    /**
     * Get the key for this block.
     * @return key for this block.
     */
    public final long getKey()
    {
        return blockKey;
    }
}
