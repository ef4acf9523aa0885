package com.fenvovel.ui.uilite.android;

import com.fenvovel.framework.ui.android.Callback;

/**
 * Requests a new layout of the editor of a text field.
 */
final class LayoutRefresher implements Callback {
	private TextField textField;

	LayoutRefresher(TextField textField) {
		this.textField = textField;
	}

	/**
	 * On ui message thread.
	 */
	@Override
	public void execute() {
		textField.editor.requestLayout();
	}

}
