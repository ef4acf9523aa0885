package com.fenvovel.framework.map;

import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.framework.data.DataFactory;

import java.util.Vector;

/**
 * Encodes and decodes map tiles to and from binary data.
 */
public interface TileCodec {
    /**
     * Single-tile decoding uses a TileLoader, while list decoding uses a DataFactory.
     */
    TileData decodeTile(byte[] data, TileLoader store);
    
    TileData createTile(DataBuffer input);
    
    byte[] encodeTiles(int count, Vector coords, DataFactory rootFolder);
    
    Vector decodeTiles(byte[] body, DataFactory dataFactory);
}
