package com.fenvovel.stat.factories;

import com.fenvovel.framework.stat.Stat;
import com.fenvovel.framework.stat.StatList;
import com.fenvovel.stat.CounterStat;
import com.fenvovel.stat.IntervalStat;

/**
 * Factory to generate statistic objects of Core statistics category
 */
public final class CoreStatFactory implements StatList {
	/**
	 * Sample sizes for the shared IntervalStat instances below.
	 */
	private static int sizeSmall = 20;
	private static int sizeMedium = 20;
	private static int sizeLarge = 100;
	private static int sizeMax = 50;

	/**
	 * These four instances are built once and shared. Every getStat call for 401, 403, 405 or 410
	 * returns the same object.
	 */
	private static Stat smallStat =
		new IntervalStat(401, 4, sizeSmall);
	private static Stat mediumStat =
		new IntervalStat(403, 4, sizeMedium);
	private static Stat largeStat =
		new IntervalStat(405, 4, sizeLarge);
	private static Stat maxStat =
		new IntervalStat(410, 4, sizeMax);

	/**
	 * Constructor
	 */
	public CoreStatFactory() {
	}

	/**
	 * Gets the highest statistic identifier of this factory. Implements the StatList method.
	 * Note: Be sure to keep this value in sync with the identifiers handled by getStat.
	 * @return int
	 */
	@Override
	public final int getCount() {
		// Equals the largest case handled in getStat.
		return 410;
	}

	/**
	 * Gets the statistic object of the supplied type. Implements the StatList
	 * method.
	 * @param statType int
	 * @return Stat
	 */
	@Override
	public final Stat getStat(int statType) {
		// Types without a case return null. Types 400, 402, 404 and 406 to 409 get a new
		// CounterStat on every call.
		Stat stat = null;
		switch (statType) {
			case 400:
				stat = new CounterStat(statType, 4, true);
				break;
			case 401:
				stat = smallStat;
				break;
			case 402:
				stat = new CounterStat(statType, 4, true);
				break;
			case 403:
				stat = mediumStat;
				break;
			case 404:
				stat = new CounterStat(statType, 4, true);
				break;
			case 405:
				stat = largeStat;
				break;
			case 406:
			case 407:
			case 408:
			case 409:
				stat = new CounterStat(statType, 4, true);
				break;
			case 410:
				stat = maxStat;
				break;
		}
		return stat;
	}
}
