/*
 * Read access to a raw byte payload with its size and timestamp.
 */
package com.fenvovel.framework.map;

public interface RawTileData {

    byte[] getData();

    int getSize();

    long getTimestamp();
}
