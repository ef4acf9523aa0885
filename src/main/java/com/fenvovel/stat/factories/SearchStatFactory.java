package com.fenvovel.stat.factories;

import com.fenvovel.framework.stat.Stat;
import com.fenvovel.framework.stat.StatList;
import com.fenvovel.stat.SimpleStat;

/**
 * Factory to generate statistic objects of Search statistics
 */
public final class SearchStatFactory implements StatList {
	/**
	 * Constructor
	 */
	public SearchStatFactory() {
	}
	/**
	 * Gets the highest statistic identifier of this factory. Implements the StatList method.
	 * Note: Be sure to keep this value in sync with the identifiers handled by getStat.
	 * @return int
	 */
	@Override
	public final int getCount() {
		// Equals the largest case handled in getStat.
		return 751;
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
		// Only 750 and 751 are handled, each as a new enabled SimpleStat with persistence 3. Other
		// types return null.
		switch (statType) {
			case 750:
			case 751:
				stat = new SimpleStat(statType, 3, true);
				break;
		}
		return stat;
	}
}
