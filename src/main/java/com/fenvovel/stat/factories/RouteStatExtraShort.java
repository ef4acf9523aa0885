package com.fenvovel.stat.factories;

import com.fenvovel.stat.DeltaStat;

/**
 * Stat that records a subset of route usage stats
 */
final class RouteStatExtraShort extends DeltaStat {
	/**
	 * Constructor
	 */
	RouteStatExtraShort(RouteStatFactory factory, int type, int persistence, boolean enable) {
		// The persistence and enable arguments are ignored. Every instance is built with 3 and
		// true.
		super(type, 3, true);
	}

	/**
	 * Identifiers for child delta stats
	 * @return int[]
	 */
	@Override
	public final int[] getIds() {
		return RouteStatFactory.routeShortIds;
	}
}
