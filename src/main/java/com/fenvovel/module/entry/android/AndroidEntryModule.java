/*
 * Plugs the Android entry screen into the entry flow: createHandler builds an AndroidEntryView
 * from the application instance and the current screen's toolkit.
 */
package com.fenvovel.module.entry.android;

import com.fenvovel.app.AppContext;
import com.fenvovel.app.BaseApplication;
import com.fenvovel.flow.BaseFlow;
import com.fenvovel.flow.FlowNode;
import com.fenvovel.module.entry.EntryFlow;

public class AndroidEntryModule extends EntryFlow {

	public AndroidEntryModule(FlowNode parent) {
		super(parent);
	}

	@Override
	protected BaseFlow createHandler() {
		return new AndroidEntryView(BaseApplication.getInstance(), AppContext
				.getInstance().getScreen());
	}
}
