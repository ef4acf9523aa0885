/*
 * Orders Stat objects by start time: compare is true only when both are non-null and the first
 * started strictly later.
 */
package com.fenvovel.stat;

import com.fenvovel.framework.data.ObjectComparator;
import com.fenvovel.framework.stat.Stat;

/***
 * Compares two statistics by their start time
 */
final class StatCountComparator implements ObjectComparator {
	StatCountComparator(StatManager manager) {
	}

	@Override
	public final boolean compare(Object o1, Object o2) {
		if (o1 != null && o2 != null) {
			return ((Stat)o1).getStartTime() > ((Stat)o2).getStartTime();
		}
		return false;
	}
}
