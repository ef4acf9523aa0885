package com.fenvovel.stat.factories;

import com.fenvovel.framework.stat.BaseStat;
import com.fenvovel.framework.stat.Stat;
import com.fenvovel.framework.stat.StatList;
import com.fenvovel.stat.SimpleStat;

/**
 * Factory to generate statistic objects of Routing statistics category
 */
public final class RouteStatFactory implements StatList {

	/**
	 * Child ids for RouteStatExtra. The array itself is returned, so any change here shows in
	 * every instance.
	 */
	static int[] routeTypeIds = {
		402, 403,
		400, 401,
		408, 410
	};

	/**
	 * The first four ids of routeTypeIds, used by RouteStatExtraShort.
	 */
	static int[] routeShortIds = {
		402, 403,
		400, 401
	};

	/**
	 * Constructor
	 */
	public RouteStatFactory() {
	}
	/**
	 * Gets the highest statistic identifier of this factory. Implements the StatList method.
	 * Note: Be sure to keep this value in sync with the identifiers handled by getStat.
	 * @return int
	 */
	@Override
	public final int getCount() {
		// Equals the largest case handled in getStat.
		return 724;
	}

	/**
	 * Gets the statistic object of the supplied type. Implements the StatList
	 * method.
	 * @param statType int
	 * @return Stat
	 */
	@Override
	public final Stat getStat(int statType) {
		BaseStat stat = null;
		// Only 720 to 724 are handled; other types return null.
		switch (statType) {
			case 720:
				stat = new SimpleStat(statType, 1, false);
				break;
			case 721:
				stat = new SimpleStat(statType, 3, true);
				break;
			case 722:
				stat = new RouteStatExtra(this, statType, 3, true);
				break;
			case 723:
				stat = new SimpleStat(statType, 3, true);
				break;
			case 724:
				stat = new RouteStatExtraShort(this, statType, 3, true);
				break;
		}
		return stat;
	}
}
