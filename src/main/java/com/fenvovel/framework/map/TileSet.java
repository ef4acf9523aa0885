/*
 * Holds tile keys as a long array with a zoom value and implements LongIndex over it: indexed
 * reads, membership tests, lazily boxed values, and equality, hashing and text built from the keys
 * in order. Nothing here assigns tiles, so a subclass must fill the array before any method other
 * than getLength is used.
 */
package com.fenvovel.framework.map;

import com.fenvovel.app.android.fido.FenvoVel;

public abstract class TileSet implements LongIndex {
    private Long[] boxedTiles = null;

    protected long[] tiles;

    private int zoom;

    public TileSet(int nZoom) {
        this.zoom = nZoom;
    }

    @Override
    public final int getLength() {
        return this.zoom;
    }

    @Override
    public final long getLongAt(int nIndex) {
        return tiles[nIndex];
    }

    @Override
    public final boolean containsKey(long lKey) {
        boolean bFound = false;

        for (int i = 0; i < this.tiles.length; i++) {
            if (this.tiles[i] == lKey) {
                bFound = true;
                break;
            }
        }

        return bFound;
    }

    @Override
    public final int getCount() {
        return this.tiles.length;
    }

    @Override
    public final Long getBoxedAt(int nIndex) {
        // Boxes a value on the first request for its index and returns that same Long afterwards;
        // the cache array is sized from tiles on the first call.
        if (boxedTiles == null) {
            boxedTiles = new Long[this.tiles.length];
        }

        if (boxedTiles[nIndex] == null) {
            boxedTiles[nIndex] = new Long(this.tiles[nIndex]);
        }

        return boxedTiles[nIndex];
    }

    public final long[] getTiles() {
        return this.tiles;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof LongIndex)) {
            return false;
        }

        LongIndex key = (LongIndex) o;

        // Any LongIndex with the same count, the same length and the same keys in the same order
        // is equal; {1, 2} differs from {2, 1}.
        if (key.getCount() != this.tiles.length
            || key.getLength() != this.zoom) {
            return false;
        }

        for (int i = 0; i < this.tiles.length; i++) {
            if (key.getLongAt(i) != this.tiles[i]) {
                return false;
            }
        }

        return true;
    }

    @Override
    public int hashCode() {
        int nHash = 17 * this.zoom + 31;

        for (int i = 0; i < this.tiles.length; i++) {
            // Only the low 32 bits of each key count, and overflow wraps. For zoom 2 and the
            // single key 5 the hash is 37 * (17 * 2 + 31) + 5 = 2410.
            nHash = 37 * nHash + (int) this.tiles[i];
        }

        return nHash;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer("Tiles@").append(this.zoom).append("=[");

        for (int i = 0; i < this.tiles.length; i++) {
            if (i > 0) {
                sb.append(",");
            }

            long lTile = this.tiles[i];

            // The low 24 bits are x and the next 24 bits are y. They go through packLongs, and the
            // result is split into its high and low 32-bit halves for printing.
            int x = (int) lTile & 0xFFFFFF;
            int y = ((int) (lTile >> 24)) & 0xFFFFFF;

            long lLong = FenvoVel.OrientationChangeCallback.packLongs(x, y);

            int nX = (int) (lLong >> 32);
            int nY = (int) (lLong & 0xFFFFFFFFL);

            sb.append("(" + nX + "," + nY + ")");
        }

        sb.append("]");

        return sb.toString();
    }
}
