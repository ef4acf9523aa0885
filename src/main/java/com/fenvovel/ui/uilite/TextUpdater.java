/*
 * Callback that sets the owner's editor text from owner.text as it stands when the callback runs.
 */
package com.fenvovel.ui.uilite;

import com.fenvovel.framework.ui.android.Callback;

final class TextUpdater implements Callback {
	
	private TextField owner = null;
	
	TextUpdater(TextField owner) {
		this.owner = owner;
	}

	@Override
	public final void execute() {
		this.owner.editor.setText(this.owner.text);
	}
}
