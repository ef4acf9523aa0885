/*
 * Contract for building tiles from a data buffer, reloading tiles, encoding tile ids to bytes, and
 * reporting count and limit.
 */
package com.fenvovel.sdk.framework.map;

import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.framework.data.DataFactory;

public interface TileLoader {

	MapTile loadTile(DataBuffer buffer);

	MapTile reload(MapTile tile);

	byte[] encodeTile(long ids[], DataFactory factory, int zLimit);

	int getCount();

	int getLimit();
}
