package com.fenvovel.sdk.impl.map;

/**
 * Provides helper methods for packing, unpacking and scaling 64-bit tile keys.
 */
public final class TileMath {

	private static int baseZoom = 19;
	private static int currentZoom = baseZoom;
	/**
	 * Default shift is 25 - 19 = 6. setShift keeps shift + baseZoom at 25.
	 */
	protected static int shift = (25 - baseZoom);

	/**
	 * Bitwise shift to right by the current shift plus a level.
	 *
	 * @param value the value
	 * @param s the s
	 * @return the int
	 */
	public static int shiftRightByLevel(int value, int s) {
		return value >> (shift + s);
	}

	/**
	 * Extracts the tile Y-coordinate from packed key.
	 *
	 * @param key the key
	 * @return tile Y-coordinate for the key
	 */
	public static int extractY(long key) {
		return (int) (key >> 24) & 0xFFFFFF;
	}

	/**
	 * Packs the tile X, Y, and level to a unique 64-bit signed long value.
	 *
	 * @param x the x
	 * @param y the y
	 * @param level the level
	 * @return unique tile key for the values
	 */
	public static long packTileKey(long x, long y, int level) {
		// Layout: x in bits 0-23, y in bits 24-47, and level + 8 from bit 48, with level masked to
		// 6 bits. Level 3 is stored as 11.
		return ((long) ((level & 0x3F) + 8) << 48)
				| ((y & 0xFFFFFF) << 24) | (x & 0xFFFFFF);
	}

	/**
	 * Sets the shift.
	 *
	 * @param shift the new shift
	 */
	public static void setShift(int shift) {
		TileMath.shift = shift;
		currentZoom = baseZoom = 25 - TileMath.shift;
	}

	/**
	 * Return all tile keys covered by a tile with a different size.
	 *
	 * @param key the key
	 * @param origMapSizeShift the original tile size
	 * @param newMapSizeShift the new tile size
	 * @return the covering keys
	 */
	public static long[] getCoveringKeys(long key, int origMapSizeShift,
			int newMapSizeShift) {		
		int level = 0;
		int n = 0;
		long[] newKeys = null;
		level = extractLevel(key);
		// Ratio of the two sizes, at least 1. For example, 256 / 64 = 4 gives 16 keys.
		n = origMapSizeShift / newMapSizeShift;
		n = (n == 0) ? 1 : n;
		newKeys = new long[n * n];
		int localShift = sizeToShift(origMapSizeShift);
		int newShift = sizeToShift(newMapSizeShift);
		int y = extractY(key);
		int x = (int) (key & (long) 0xFFFFFF);
		// Scale up with the old shift and down with the new one, so the level cancels. For
		// example, x = 5 from 128 to 64 gives 5 << 7 >> 6 = 10, covering x 10 and 11.
		x <<= localShift + level;
		y <<= localShift + level;
		x >>= newShift + level;
		y >>= newShift + level;
		for (int j = 0; j < n; j++) {
			for (int k = 0; k < n; k++) {
				newKeys[j * n + k] = packTileKey(x + j, y + k, level);              
			}
		}
		return newKeys;
	}

	/**
	 * Converts degrees in 1/100000 units to absolute pixels.
	 *
	 * @param degrees the degrees
	 * @return the absolute pixel value
	 */
	public static int degreesToPixel(int degrees) {
		// 2^25 pixels span 360 degrees (36000000 units), centred at 2^24. For example, 18000000
		// maps to 33554432.
		return (int) (16777216 + (long) degrees * 33554432 / 36000000);
	}

	/**
	 * Bitwise shift to left by the current shift plus a level.
	 *
	 * @param value the value
	 * @param s the s
	 * @return the int
	 */
	public static int shiftLeftByLevel(int value, int s) {
		return value << (shift + s);
	}

	/**
	 * Extracts the tile X-coordinate from packed key.
	 *
	 * @param key the key
	 * @return tile X-coordinate for the key
	 */
	public static int extractX(long key) {
		return (int) (key & (long) 0xFFFFFF);
	}

	/**
	 * Converts from absolute pixels to degrees in 1/100000 units.
	 *
	 * @param x the x
	 * @return degrees
	 */
	public static int pixelToDegrees(int x) {
		// Inverse of degreesToPixel, less 1. For example, 33554432 gives 17999999.
		return (int) (((x - 16777216L) * 36000000 / 33554432) - 1);
	}

	/**
	 * Extracts the zoom level from packed key.
	 *
	 * @param key the key
	 * @return the int
	 */
	public static int extractLevel(long key) {
		// Undoes the +8 offset of packTileKey. The cast keeps the sign bits.
		return ((int) (key >> 48)) - 8;
	}

	/**
	 * Mercator to latitude.
	 *
	 * @param y the y
	 * @return the int
	 */
	public static int mercatorToLatitude(int y) {
		return ZoomScale.zoomForScale(y);
	}

	/**
	 * Shifts a value right by 13 bits, rounding toward zero.
	 *
	 * @param value the value
	 * @return the int
	 */
	public static int toPixels(long value) {
		// Rounds toward zero: -8193 gives -1, where a plain >> 13 gives -2.
		if (value < 0) return -(int) (-value >> 13);
		return (int) (value >> 13);
	}

	/**
	 * Latitude to Mercator.
	 *
	 * @param y the y
	 * @return the int
	 */
	public static int latitudeToMercator(int y) {
		return ZoomScale.scaleForZoom(y);
	}

	/**
	 * Returns the shift value for a map tile size.
	 *
	 * @param size the size
	 * @return the int
	 */
	public static int sizeToShift(int size) {
		// Sizes other than 64, 128 and 256 map to shift 7.
		int shift = 7;
		switch (size) {
		case 128 :
			break;
		case 256 :
			shift = 8;
			break;
		case 64 :
			shift = 6;
			break;
		}
		return shift;
	}

	/**
	 * Returns the size of the map tile for a level shift value.
	 *
	 * @param newMapSizeShift the new map size shift
	 * @return the int
	 */
	public static int shiftToSize(int newMapSizeShift) {
		int size = 128;
		switch (newMapSizeShift) {
		// Unknown shifts map to size 128.
		default :
		case 7 :
			break;
		case 6 :
			size = 64;		
			break;
		case 8 :
			size = 256;			
			break;
		}
		return size;
				
	}
}
