package com.fenvovel.stat.factories;

import com.fenvovel.framework.stat.BaseStat;
import com.fenvovel.framework.stat.Stat;
import com.fenvovel.framework.stat.StatList;
import com.fenvovel.stat.SimpleStat;
import com.fenvovel.stat.TimedStat;

/**
 * Factory to generate statistic objects of Voice statistics
 */
public final class VoiceStatFactory implements StatList {
	/**
	 * Constructor
	 */
	public VoiceStatFactory() {
	}
	/**
	 * Gets the highest statistic identifier of this factory. Implements the StatList method.
	 * Note: Be sure to keep this value in sync with the identifiers handled by getStat.
	 * @return int
	 */
	@Override
	public final int getCount() {
		// Equals the largest case handled in getStat.
		return 743;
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
		// 741 is created disabled, and 740 and 743 are TimedStat. Types outside 740 to 743 return
		// null.
		switch (statType) {
			case 742:
				stat = new SimpleStat(statType, 3, true);
				break;
			case 741:
				stat = new SimpleStat(statType, 3, false);
				break;
			case 740:
			case 743:
				stat = new TimedStat(statType, 3, true);
				break;
		}
		return stat;
	}
}
