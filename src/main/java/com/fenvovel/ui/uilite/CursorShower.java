/*
 * Callback that makes the owning TextField's editor show its cursor; TextField.setImages posts it
 * to the UI thread.
 */
package com.fenvovel.ui.uilite;

import com.fenvovel.framework.ui.android.Callback;

final class CursorShower implements Callback {
	
	private TextField owner = null;
	
	CursorShower(TextField owner) {
		this.owner = owner;
	}
	
	@Override
	public final void execute() {
		this.owner.editor.setCursorVisible(true);
	}
}
