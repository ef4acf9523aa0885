package com.fenvovel.stat.factories;

import com.fenvovel.framework.stat.BaseStat;
import com.fenvovel.framework.stat.Stat;
import com.fenvovel.framework.stat.StatList;
import com.fenvovel.stat.SimpleStat;

/**
 * Factory to generate statistic objects of Mapping statistics category
 */
public final class MapStatFactory implements StatList {

	/**
	 * Child ids for MapStatExtra: 400 to 409, listed in swapped pairs. The array itself is
	 * returned to every instance.
	 */
	static int[] mapTypeIds = {
		402, 403,
		400, 401,
		404, 405,
		406, 407,
		408, 409
	};

	/**
	 * Constructor
	 */
	public MapStatFactory() {
	}

	/**
	 * Gets the highest statistic identifier of this factory. Implements the StatList method.
	 * Note: Be sure to keep this value in sync with the identifiers handled by getStat.
	 * @return int
	 */
	@Override
	public final int getCount() {
		// Equals the largest case handled in getStat.
		return 735;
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
		// 731 gets a MapStatExtra, and the other types from 730 to 735 get a SimpleStat. Any other
		// type returns null.
		switch (statType) {
			case 730:
			case 732:
			case 733:
			case 734:
			case 735:
				stat = new SimpleStat(statType, 3, true);
				break;
			case 731:
				stat = new MapStatExtra(this, statType, 3, true);
				break;
			default:
				// do nothing
				break;
		}
		return stat;
	}
}
