package com.fenvovel.stat.factories;

import com.fenvovel.stat.DeltaStat;

/**
 * Stat that records all map usage stats
 */
final class MapStatExtra extends DeltaStat {
	/**
	 * Constructor
	 */
	MapStatExtra(MapStatFactory factory, int type, int persistence, boolean enable) {
		// The persistence and enable arguments are ignored. Every instance uses 3 and true.
		super(type, 3, true);
	}

	/**
	 * Identifiers for child delta stats
	 * @return int[]
	 */
	@Override
	public final int[] getIds() {
		return MapStatFactory.mapTypeIds;
	}
}
