package com.fenvovel.framework.uilite.android;

import android.view.View;

import com.fenvovel.framework.ui.android.Callback;

/**
 * Runnable class for component visibility operation on UI-thread
 * 
 */
final class VisibilityTask implements Callback {

	private AndroidComponent component;
	private boolean visible;
	
	/**
	 * Default Constructor
	 * @param component current component
	 * @param visible set visible state
	 */
	VisibilityTask(AndroidComponent component, boolean visible) {
		this.component = component;
		this.visible = visible;
	}

	@Override
	public final void execute() {
		// The wrapper is read when the task runs, not when it is posted. GONE, rather than
		// INVISIBLE, removes the view from layout.
		component.getViewWrapper().getSecondaryView().setVisibility(visible ? View.VISIBLE : View.GONE);
	}

}
