/*
 * Callback that copies the owner's hint into its editor, reading the hint when it runs rather than
 * when it was posted.
 */
package com.fenvovel.ui.uilite;

import com.fenvovel.framework.ui.android.Callback;

final class HintUpdater implements Callback {
	
	private TextField owner = null;
	
	HintUpdater(TextField owner) {
		this.owner = owner;
	}

	@Override
	public final void execute() {
		this.owner.editor.setHint(this.owner.hint);
	}
}
