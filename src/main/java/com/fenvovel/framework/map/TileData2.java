package com.fenvovel.framework.map;

/**
 * Raw tile bytes together with their size and a timestamp.
 */
public interface TileData2 {

    byte[] getData();

    int getSize();

    long getTimestamp();
}
