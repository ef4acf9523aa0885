package com.fenvovel.sdk.impl.map;

import com.fenvovel.cache.intcache.LongArrayList;
import com.fenvovel.sdk.framework.map.Viewport;

public final class TileKeyCalculator {
  private int[][] corners = new int[4][2];
  private LongCacheTable keyCache = new LongCacheTable();

  /**
   * Computes the region code of a point against a rectangle, as in
   * Cohen-Sutherland line clipping.
   * Bit 3 is set if the point is left of the rectangle
   * Bit 2 is set if the point is right of the rectangle
   * Bit 1 is set if y is less than top
   * Bit 0 is set if y is greater than bottom
   * 
   * @param x X coordinate of the point
   * @param y Y coordinate of the point
   * @param left The left edge of the bounding rectangle
   * @param top The top edge of the bounding rectangle
   * @param right The right edge of the bounding rectangle
   * @param bottom The bottom edge of the bounding rectangle
   * @return an int containing encoded information about side(s) the point lies
   */
  public static int regionCode(int x, int y, int left, int top, int right, int bottom) {
    // A point left of and above the rectangle gives 8 | 2 = 10; a point inside or on an edge gives
    // 0.
    return (x < left ? 1 << 3 : 0) | 
      (x > right ? 1 << 2 : 0) | 
      (y < top ? 1 << 1 : 0) | 
      (y > bottom ? 1 << 0 : 0);
  }

  public final void writeVisibleKeys(LongArrayList out) {
    LongCacheTable v = keyCache;
    out.clear();
    for (int i = 0; i < v.count; i++) {
      out.add(v.keys[i]);
    }
  }

  /**
   * Computes the keys of the tiles visible on the screen and of the tiles
   * around its center.
   * @param renderer the viewport
   * @param zoom the zoom for all tiles to calculate
   */
  public final void computeTileKeys(Viewport renderer, int zoom) {
    // The screen corners clockwise from the top left; only corners 0 and 2 are used below.
    corners[0][0] = 0;
    corners[0][1] = 0;
    corners[1][0] = renderer.getWidth();
    corners[1][1] = 0;
    corners[2][0] = renderer.getWidth();
    corners[2][1] = renderer.getHeight();
    corners[3][0] = 0;
    corners[3][1] = renderer.getHeight();

    int topLeftX = renderer.toScreenX(corners[0][0]);
    int topLeftY = renderer.toScreenY(corners[0][1]);
    int bottomRightX = renderer.toScreenX(corners[2][0]);
    int bottomRightY = renderer.toScreenY(corners[2][1]);

    int topLeftTileX = TileMath.shiftRightByLevel(topLeftX, zoom);
    int topLeftTileY = TileMath.shiftRightByLevel(topLeftY, zoom);

    int bottomRightTileX = TileMath.shiftRightByLevel(bottomRightX, zoom);
    int bottomRightTileY = TileMath.shiftRightByLevel(bottomRightY, zoom);

    // Min and max are taken because the viewport conversion can swap the order of the corners.
    int minX = Math.min(topLeftTileX, bottomRightTileX);
    int minY = Math.min(topLeftTileY, bottomRightTileY);
    int maxX = Math.max(topLeftTileX, bottomRightTileX);
    int maxY = Math.max(topLeftTileY, bottomRightTileY);

    // fill the keyCache's keys with the set of keys for all tiles visible at the current zoom
    LongCacheTable v = keyCache;
    // compute how many tiles need to be set
    int tilesCount = (1 + maxX - minX) * (1 + maxY - minY);
    // The array is only ever grown, doubling until it fits, for example 16 grows to 64 for 35
    // tiles; count marks the valid prefix.
    if (tilesCount > v.keys.length) {
      int n = v.keys.length;
      while (tilesCount > n) n <<= 1;
      v.keys = new long[n];
    }

    int indexKeys = 0;
    // note that (x, y) here represents tile (col, row) and NOT world (lon, lat)
    for (int x = minX; x <= maxX; x++) {
      for (int y = minY; y <= maxY; y++) {
        // Rows come first in the key; columns form the outer loop, so keys are ordered column by
        // column.
        v.keys[indexKeys++] = TileMath.packTileKey((long) y, (long) x, zoom);
      }
    }
    v.count = indexKeys;

    // compute the set of tiles around the center, from one before to two after the middle tile
    int midTileX = (minX + maxX) / 2;
    int midTileY = (minY + maxY) / 2;
    int cMinX = Math.max(midTileX - 1, minX);
    int cMinY = Math.max(midTileY - 1, minY);
    int cMaxX = Math.min(midTileX + 1 + 1, maxX);
    int cMaxY = Math.min(midTileY + 1 + 1, maxY);
    // compute how many tiles need to be set
    tilesCount = (1 + cMaxX - cMinX) * (1 + cMaxY - cMinY);
    if (tilesCount > v.values.length) {
      int n = v.values.length;
      while (tilesCount > n) n <<= 1;
      v.values = new long[n];
    }
    int indexValues = 0;
    for (int x = cMinX; x <= cMaxX; x++) {
      for (int y = cMinY; y <= cMaxY; y++) {
        v.values[indexValues++] = TileMath.packTileKey((long) y, (long) x, zoom);
      }
    }
    // limit marks the valid prefix of values, as count does for keys.
    v.limit = indexValues;
  }

  /**
   * Writes the keys of the tiles around the center of the screen.
   */
  public final void writeCenterKeys(LongArrayList out) {
    LongCacheTable v = keyCache;
    out.clear();
    for (int i = 0; i < v.limit; i++) {
      out.add(v.values[i]);
    }
  }

  public TileKeyCalculator() {
  }
}
