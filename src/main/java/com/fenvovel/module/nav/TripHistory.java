/*
 * Lazily created singleton whose entries vector NavigationFlow creates, caps at three and empties
 * on exit.
 */
package com.fenvovel.module.nav;

import java.util.Vector;

public final class TripHistory {

	private static TripHistory instance;

	public Vector entries;

	public static TripHistory getInstance() {

		if(instance == null) {
			instance = new TripHistory();
		}

		return instance;
	}

	private TripHistory() {}
}
