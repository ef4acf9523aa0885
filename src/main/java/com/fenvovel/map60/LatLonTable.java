/*
 * Converts between two monotonic integer scales by piecewise-linear interpolation over a pair of
 * static tables. The first keyToValue or valueToKey call reads the tables from the resources
 * /globals.dat (keys) and /lats.dat (values); setTables installs them directly instead.
 * clearTables drops them, so the next lookup reloads, and inputs outside the table range clamp to
 * the end entries.
 */
package com.fenvovel.map60;

import com.fenvovel.framework.util.GeoMath;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class LatLonTable {

	private static volatile int[] valueTable;
	private static volatile int[] keyTable;
	private static Object lock = new Object();

	public static int keyToValue(final int key) {
		loadTables();
		// The clamps treat keyTable as descending: a key at or above the first entry gives
		// valueTable[0], and one at or below the last entry gives the last value.
		if (key >= keyTable[0]) {
			return valueTable[0];
		} else if (key <= keyTable[keyTable.length - 1]) {
			return valueTable[valueTable.length - 1];
		} else {
			final int idx = findSegment(key, 0, keyTable.length - 1, keyTable, false);
			return (int) interpolate(keyTable[idx], valueTable[idx], keyTable[idx + 1], valueTable[idx + 1], key, false);
		}
	}

	// binary search for the segment holding key; "to" tells whether the table is ascending
	private static int findSegment(final int key, int i, int j, int[] values, final boolean to) {
		while (j - i > 1) {
			final int k = (i + j) / 2;
			if (to) {
				if (key < values[k]) {
					j = k;
				} else if (key > values[k]) {
					i = k;
				} else {
					i = k;
					break;
				}
			} else if (key > values[k]) {
				j = k;
			} else if (key < values[k]) {
				i = k;
			} else {
				i = k;
				break;
			}
		}
		return i;
	}

	private static long interpolate(final int xl, final int yl, final int x2, final int y2, final int x, final boolean invert) {
		if (x2 - xl == 0) {
			return yl;
		} else {
			final int dx = x2 - xl;
			final int dy = y2 - yl;
			final int x0 = x - xl;
			final int v2 = (int) (((long) dy * (long) x0) / (long) dx);
			if (invert) {
				return v2 + yl;
			} else {
				// Without invert the result is rounded: v2 and its neighbour away from zero are
				// mapped back to x, and whichever lands nearer x0 wins. Keys 10 to 0 with values 0
				// to 3 at key 5 give v2 = 1 (1.5 truncated), x1 = -3 and x2_ = -6 against x0 = -5,
				// so 2 is returned.
				int v3;
				if (v2 < 0) {
					v3 = v2 - 1;
				} else {
					v3 = v2 + 1;
				}
				final int x1 = (int) (((long) dx * (long) v2) / (long) dy);
				final int x2_ = (int) (((long) dx * (long) v3) / (long) dy);
				// find whichever x1 or x2 is closer to x0
				// and return the corresponding value v2 or v3
				if (Math.abs(x2_ - x0) < Math.abs(x1 - x0)) {
					return v3 + yl;
				} else {
					return v2 + yl;
				}
			}
		}
	}

	private static byte[] readAll(final InputStream in) throws IOException {
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		final byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	public static void clearTables() {
		synchronized (lock) {
			valueTable = null;
			keyTable = null;
		}
	}

	public static void setTables(int[] keys, int[] values) {
		keyTable = keys;
		valueTable = values;
	}

	public static int valueToKey(final int value) {
		loadTables();
		if (value <= valueTable[0]) {
			return keyTable[0];
		} else if (value >= valueTable[valueTable.length - 1]) {
			return keyTable[keyTable.length - 1];
		} else {
			final int idx = findSegment(value, 0, valueTable.length - 1, valueTable, true);
			return (int) interpolate(valueTable[idx], keyTable[idx], valueTable[idx + 1], keyTable[idx + 1], value, true);
		}
	}

	private static void loadTables() {
		if (valueTable == null || keyTable == null) {
			synchronized (lock) {
				if (valueTable != null && keyTable != null) {
					return;
				}
				try {
				    InputStream latStream = LatLonTable.class.getResourceAsStream("/lats.dat");
				    byte[] tab1 = null;
				    if(latStream != null){
				      tab1 = readAll(latStream);
				      latStream.close();
				    }
				    
					InputStream globalStream = LatLonTable.class.getResourceAsStream("/globals.dat");
					byte[] tab2 = null;
					if(globalStream != null){
					  tab2 = readAll(globalStream);
					  globalStream.close();
					}
					
					final Runtime rt = Runtime.getRuntime();
					rt.freeMemory();
					// The entry count is lats.dat's length in 4-byte ints, and globals.dat must be
					// at least as long. A missing lats.dat fails at tab1.length and comes out as
					// the RuntimeException below.
					final int[] values = new int[tab1.length / 4];
					final int[] keys = new int[tab1.length / 4];
					for (int idx = 0, cursor = 0; idx < values.length; idx++, cursor += 4) {
						values[idx] = GeoMath.readInt(tab1, cursor);
						keys[idx] = GeoMath.readInt(tab2, cursor);
					}
					// Both fields are set only after the arrays are filled, and readers skip the
					// lock only when both are non-null.
					keyTable = keys;
					valueTable = values;
					rt.freeMemory();
				} catch (Exception e) {
					throw new RuntimeException("Failed to load lat/lon tables", e);
				}
			}
		}
	}
}
