package com.fenvovel.framework.uilite.android;

import android.view.View;

/**
 * Adapter class of focus change listener
 * 
 */
public final class FocusChangeAdapter implements View.OnFocusChangeListener {

	private AndroidComponent component;
	
	/**
	 * Default Constructor
	 * @param component currently focused {@link AndroidComponent}
	 */
	public FocusChangeAdapter(AndroidComponent component) {
		this.component = component;
	}

	@Override
	public final void onFocusChange(View v, boolean hasFocus) {
		// Calls the theme hook, onFocusChanged and the child listener, in that order.
		component.notifyFocusChanged(hasFocus);
	}

}
