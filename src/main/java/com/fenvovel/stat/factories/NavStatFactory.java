package com.fenvovel.stat.factories;

import com.fenvovel.framework.stat.Stat;
import com.fenvovel.framework.stat.StatList;
import com.fenvovel.stat.SimpleStat;

/**
 * Factory to generate statistic objects of Navigation statistics
 */
public final class NavStatFactory implements StatList {
	/**
	 * Constructor
	 */
	public NavStatFactory() {
	}

	/**
	 * Gets the highest statistic identifier of this factory. Implements the StatList method.
	 * Note: Be sure to keep this value in sync with the identifiers handled by getStat.
	 * @return int
	 */
	@Override
	public final int getCount() {
		// Equals the largest case handled in getStat.
		return 710;
	}

	/**
	 * Gets the statistic object of the supplied type. Implements the StatList
	 * method.
	 * @param statType int
	 * @return Stat
	 */
	@Override
	public final Stat getStat(int statType) {
		SimpleStat stat = null;
		// Types 700 to 708 use persistence 1. 709 has no case and returns null, like any unknown
		// type.
		switch (statType) {
			case 700:
			case 701:
			case 702:
			case 703:
			case 704:
			case 705:
			case 706:
			case 707:
			case 708:
				stat = new SimpleStat(statType, 1, true);
				break;
			case 710:
				// StatHelper also registers an RttStatHelper for 710.
				stat = new SimpleStat(statType, 3, true);
				break;
		}
		return stat;
	}
}
