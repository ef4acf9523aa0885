/*
 * A multi-line Android editor with a label. The label is shown as the editor's hint, and the value
 * is the editor's text. The view is built in the constructor, four lines tall with the text at the
 * top. After revalidate the view is gone, so the setters do nothing and the getters return null.
 * sendActionEvent forwards event 20 with this item as its extra.
 */
package com.fenvovel.ui.uilite.android;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;

import com.fenvovel.framework.ui.InputEvent;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.framework.uilite.android.AndroidComponent;
import com.fenvovel.framework.uilite.android.ViewWrapper;
import com.fenvovel.ui.uilite.LabelledEditor;
import com.fenvovel.ui.uilite.android.inner.InnerTextArea;

/**
 * Android multiline Editor component
 * 
 * 
 */
public final class TextAreaItem extends AndroidComponent implements LabelledEditor, AndroidTextField {

	/**
	 * Kept only to seed the editor's hint in the constructor.
	 */
	private String hint;

	private InnerTextArea textArea;

	public TextAreaItem(int baseID, String hint,

	Context context, Toolkit toolkit)

	{
		super(baseID, context, toolkit);
		this.hint = hint;
		textArea = new InnerTextArea(this.context, this, resourceLoader);
		textArea.setLines(4);
		textArea.setGravity(Gravity.TOP);

		// An empty or null hint leaves the editor with no hint.
		if (this.hint != null && this.hint.toString().length() != 0) {
			textArea.setHint(this.hint);
		}
	}

	@Override
	public ViewWrapper getViewWrapper() {
		return textArea;
	}

	@Override
	protected ViewGroup.LayoutParams createLayoutParams() {
		return null;
	}

	@Override
	public void setLabel(String label) {
		// Label and hint share storage, so a later setLabel replaces the constructor's hint.
		if (textArea != null)
			textArea.setHint(label);
	}

	@Override
	public void revalidate() {
		super.revalidate();
		// From here on, getViewWrapper also returns null.
		textArea = null;
	}

	@Override
	public void setValue(String text) {
		if (textArea != null)
			textArea.setText(text);
	}

	@Override
	public String getLabel() {
		if (textArea != null)
			return textArea.getHint() != null ? textArea.getHint().toString() : null;
		else
			return null;
	}

	@Override
	public String getValue() {
		if (textArea != null)
			return textArea.getText() != null ? textArea.getText().toString() : null;
		else
			return null;
	}

	/**
	 * The typed text, as the screens read it from the source of event 20 (AndroidTextField).
	 */
	@Override
	public String getText() {
		return getValue();
	}

	public void sendActionEvent() {
		// The event carries the component id and model, and the extra lets a receiver read the
		// text through getText.
		InputEvent ie = resourceLoader.createEvent(20, id, 0, getModel());

		ie.setExtra(this);
		forwardEvent(ie);
	}

}
