package com.fenvovel.ui.uilite.android;

import android.text.Editable;
import android.text.Selection;

import com.fenvovel.framework.ui.android.Callback;

/**
 * Writes the pending text of a text field into its editor and moves the
 * cursor to the end.
 * 
 */
final class TextUpdater implements Callback {

	private TextField textField;

	TextUpdater(TextField tf) {
		this.textField = tf;
	}

	@Override
	public void execute() {
		textField.editor.setText(textField.text);
		Editable e = textField.editor.getText();
		Selection.setSelection(e, e.length());
	}

}
