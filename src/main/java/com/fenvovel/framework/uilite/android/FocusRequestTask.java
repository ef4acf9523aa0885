package com.fenvovel.framework.uilite.android;

import android.view.View;

import com.fenvovel.framework.ui.android.Callback;

/**
 * Callback that binds the layout content and requests focus
 * 
 */
final class FocusRequestTask implements Callback {

	private ComponentLayout owner;

	/**
	 * Default constructor
	 * @param owner current layout
	 */
	FocusRequestTask(ComponentLayout owner) {
		this.owner = owner;
	}

	@Override
	public final void execute() {
		// Binding happens before the focus request. The wrapper must be a View for the cast below.
		owner.bindTo(owner.getWrapper().getContent());
		View view = (View) owner.getWrapper();

		// No focus is requested in touch mode.
		if (view == null || view.isInTouchMode()) {
			return;
		}

		view.requestFocus();
	}
}
