/*
 * Builds stats by id through six sub-factories, each owning the ids up to its own getCount value.
 * getStat picks the first factory whose bound is not below the id, falls back to a SimpleStat, and
 * names every stat after its id and the current time.
 */
package com.fenvovel.stat;

import com.fenvovel.framework.stat.Stat;
import com.fenvovel.framework.stat.StatList;
import com.fenvovel.stat.factories.CoreStatFactory;
import com.fenvovel.stat.factories.MapStatFactory;
import com.fenvovel.stat.factories.NavStatFactory;
import com.fenvovel.stat.factories.RouteStatFactory;
import com.fenvovel.stat.factories.SearchStatFactory;
import com.fenvovel.stat.factories.VoiceStatFactory;

public final class StatFactory implements StatList {
	private static StatList instance = new StatFactory();

	private int[] sizes;
	private StatList[] factories;

	private StatFactory() {
		factories = new StatList[6];
		factories[0] = new CoreStatFactory();
		factories[1] = new NavStatFactory();
		factories[2] = new RouteStatFactory();
		factories[3] = new MapStatFactory();
		factories[4] = new VoiceStatFactory();
		factories[5] = new SearchStatFactory();

		// The bounds must rise from factory to factory, since getStat takes the first one at or
		// above the id; getCount reports the last bound as the total.
		sizes = new int[factories.length];
		for (int i = 0; i < factories.length; i++) {
			sizes[i] = factories[i].getCount();
		}
	}

	public static StatList getInstance() {
		return instance;
	}

	@Override
	public final int getCount() {
		return sizes[sizes.length - 1];
	}

	@Override
	public final Stat getStat(int id) {
		int index = -1;

		for (int i = 0; i < sizes.length; i++) {
			// With bounds 20 and 45, id 30 goes to the second factory; an id above every bound
			// leaves index at -1 and gets a SimpleStat.
			if (id <= sizes[i]) {
				index = i;
				break;
			}
		}

		Stat stat = null;
		if (index >= 0) {
			stat = factories[index].getStat(id);
		}

		if (stat == null) {
			stat = new SimpleStat(id,
									3,
									true);
		}

		stat.setName(id + "_" + System.currentTimeMillis());

		return stat;
	}
}
