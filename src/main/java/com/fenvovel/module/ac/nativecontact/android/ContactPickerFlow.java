/*
 * Flow node whose state is a new ContactPickerHandler built on the application instance, which is
 * passed in as its AudioHost.
 */
package com.fenvovel.module.ac.nativecontact.android;

import com.fenvovel.app.BaseApplication;
import com.fenvovel.flow.FlowNode;
import com.fenvovel.flow.FlowState;
import com.fenvovel.module.ac.nativecontact.NativeContactFlow;

public final class ContactPickerFlow extends NativeContactFlow { 
	public ContactPickerFlow(FlowNode par) {
		super(par);
	}

	@Override
	protected final FlowState createState() {
		// Each call builds a fresh handler rather than reusing an earlier one.
		return new ContactPickerHandler(BaseApplication.getInstance());
	}
}
