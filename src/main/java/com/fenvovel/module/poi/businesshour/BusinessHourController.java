/*
 * Controller state for the business-hour flow; onCode ignores every code, which matches
 * BusinessHourFlow's table, where no transition names an action.
 */
package com.fenvovel.module.poi.businesshour;

import com.fenvovel.framework.audio.AudioHost;
import com.fenvovel.module.flow.BaseFlow;

public final class BusinessHourController extends BaseFlow implements
		BusinessHourScope {

	public BusinessHourController(AudioHost audioHost) {
		super(audioHost);
	}

	@Override
	protected final void onCode(int eventCode) {
	}
}
