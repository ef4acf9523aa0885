/*
 * Wraps an Android text editor view as a toolkit text field. The constructor stores the initial
 * text, builds the editor, then applies the hint, length limit and input type, all of which need
 * the editor to exist. Text, hint and cursor changes are posted to the UI thread as callbacks,
 * which read this field's text, hint and editor when they run. applyInputType combines the
 * capitalization mode and the input type into key listeners, and it runs again whenever either
 * changes.
 */
package com.fenvovel.ui.uilite;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.text.method.TextKeyListener;
import android.view.ViewGroup;

import java.util.Hashtable;

import com.fenvovel.framework.ui.Display2;
import com.fenvovel.framework.ui.InputEvent;
import com.fenvovel.framework.ui.TextRenderer;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.framework.uilite.android.AndroidComponent;
import com.fenvovel.framework.uilite.android.UiThreadDispatcher;
import com.fenvovel.framework.uilite.android.ViewWrapper;
import com.fenvovel.ui.uilite.inner.TextFieldView;

public class TextField extends AndroidComponent implements
		com.fenvovel.framework.uilite.TextField {

	protected String hint;

	protected String initialText;

	protected int inputType;

	protected int capitalizeMode;

	public String text;

	public TextFieldView editor;

	private int maxLength;

	public TextField(int levelOfDetails, String deprecated, int width,
			int height, String sHint, Context context, Toolkit resourceLoader) {
		this(levelOfDetails, deprecated, width, height, sHint, null, context,
				resourceLoader);
	}

	private TextField(int id, String deprecated, int width, int height,
			String sHint, Hashtable charMapping, Context context,
			Toolkit resourceLoader) {
		super(id, null, context, resourceLoader);
		// initialText must be set before createEditor, which copies it into the new editor.
		this.initialText = deprecated;
		this.createEditor();
		// appendText stores the hint, getCharWidth sets the length filter from width, and
		// setMaxLength stores height as the input type; each uses editor, so they follow
		// createEditor.
		this.appendText(sHint);
		this.getCharWidth(width);
		// set input mode.
		this.setMaxLength(height);
	}

	@Override
	public String getHint() {
		return null;
	}

	@Override
	public final ViewWrapper getViewWrapper() {
		return this.editor;
	}

	@Override
	protected final ViewGroup.LayoutParams createLayoutParams() {
		return null;
	}

	@Override
	public final String getInputText() {
		return this.editor.getText().toString();
	}

	@Override
	public final void setFont(TextRenderer renderer) {
		// A null renderer is ignored, which leaves the current renderer and text size in place.
		if (renderer != null) {
			this.commandHandler = renderer;
			this.editor.setTextSize(renderer.getAscent());
		}
	}

	@Override
	public final void setImages(Display2 focusedBackground, Display2 background) {
		this.editor.applyBackground(focusedBackground, background);
		// The padding is set again after the backgrounds, because setting a background on an
		// Android view can replace its padding.
		this.editor.setPadding(5, 0, 5, 0);
		UiThreadDispatcher.getInstance().postAction(
				new CursorShower(this));
	}

	@Override
	public void setInputText(String text) {
		// Null text is ignored. Each TextUpdater reads text when it runs, so the latest value
		// wins: setting "a" then "b" in quick succession applies "b" twice.
		if (text != null) {
			this.text = text;
			UiThreadDispatcher.getInstance().postAction(new TextUpdater(this));
		}
	}

	public void dispatchAction(boolean forward) {
		InputEvent evt = this.resourceLoader.createEvent(20,
				this.id, 0, this.getModel());
		// The event carries this field as its extra and leaves through forwardEvent.
		evt.setExtra(this);
		this.forwardEvent(evt);
	}

	@Override
	public void revalidate() {
		super.revalidate();
		this.editor = null;
	}

	@Override
	public void setBorder(TextRenderer renderer) {
	}

	@Override
	public void setHint(String sHint) {
	}

	@Override
	public final void appendText(String sHint) {
		this.hint = sHint;
		if (this.hint != null) {
			UiThreadDispatcher.getInstance().postAction(
					new HintUpdater(this));
		}
	}

	protected void createEditor() {
		this.editor = new TextFieldView(this.context, this,
				this.resourceLoader);
		this.editor.setPadding(5, 0, 5, 0);
		this.editor.setId(this.id);
		// A default renderer is created only when none was set, and the text size comes from its
		// ascent.
		if (this.commandHandler == null) {
			this.commandHandler = this.resourceLoader
					.createRenderer(1);
		}
		this.editor.setTextSize(this.commandHandler.getAscent());
		this.editor.setSingleLine(true);
		// Null or whitespace-only initial text leaves the editor empty; any other text is set and
		// fully selected.
		if (this.initialText != null && this.initialText.trim().length() > 0) {
			this.editor.setText(this.initialText);
			this.editor.selectAll();
		}
	}

	public final int getInputType() {
		return this.inputType;
	}

	public TextRenderer getDefaultStyle() {
		return null;
	}

	protected void applyInputType() {
		// capitalization: 1 all caps, 2 none, 3 each word
		switch (this.capitalizeMode) {
		case 1:
			this.editor.setKeyListener(new TextKeyListener(TextKeyListener.Capitalize.CHARACTERS, false));
			break;
		case 2:
			this.editor.setKeyListener(new TextKeyListener(TextKeyListener.Capitalize.NONE, false));
			break;
		case 3:
			this.editor.setKeyListener(new TextKeyListener(TextKeyListener.Capitalize.WORDS, false));
			break;
		default:
			this.editor.setKeyListener(new TextKeyListener(TextKeyListener.Capitalize.NONE, false));
			break;
		}
		// input type: 2 digits, 3 phone, 131072 read-only
		switch (this.inputType) {
		// These cases run after the capitalization listener is set, so inputType 2 replaces it:
		// capitalizeMode 3 with inputType 2 ends up with only the digits listener.
		case 2:
			this.editor.setKeyListener(DigitsKeyListener.getInstance("1234567890 "));
			break;
		case 3:
			this.editor.setInputType(InputType.TYPE_CLASS_PHONE);
			break;
		case 131072:
			this.editor.setEnabled(false);
			break;
		default:
			break;
		}
	}

	@Override
	public void setCursor(int position) {
	}

	@Override
	public final int getCharWidth(int width) {
		// A width of 0 or less keeps the earlier limit and maxLength, which stays 0 if never set;
		// the input type is still reapplied.
		if (width > 0) {
			this.maxLength = width;
			this.editor.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
					width) });
		}
		this.applyInputType();
		return this.maxLength;
	}

	@Override
	public final void setFontSize(int size) {
		// Moves the cursor to the given index, which must lie within the editor's current text
		// length.
		this.editor.setSelection(size);
	}

	@Override
	public final void setFontStyle(int style) {
		// Any value other than 1, 2 or 3 gives the no-capitalization listener.
		this.capitalizeMode = style;
		this.applyInputType();
	}

	@Override
	public final void setMargin(int margin) {
		this.editor.setHeight(margin);
	}

	@Override
	public final void setMaxLength(int inputType) {
		// The value is stored as the input type and applied at once.
		this.inputType = inputType;
		this.applyInputType();
	}
}
