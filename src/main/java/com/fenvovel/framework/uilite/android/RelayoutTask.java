package com.fenvovel.framework.uilite.android;

import com.fenvovel.framework.ui.android.Callback;

/**
 * Runnable class for view re-layout operation on UI-thread.
 * 
 */
final class RelayoutTask implements Callback {

	private AndroidComponent component;
	
	/**
	 * Default Constructor
	 * @param component having the context
	 */
	RelayoutTask(AndroidComponent component) {
		this.component = component;
	}

	@Override
	public final void execute() {

		// The wrapper is looked up at run time, and a null wrapper skips the refresh.
		if (component.getViewWrapper() != null) {
			component.getViewWrapper().refresh();
		}

	}

}
