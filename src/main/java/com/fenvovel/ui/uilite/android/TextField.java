/*
 * The Android single-line editor behind a text field. It maps the field's capitalization and input
 * type onto key listeners and Android input types. Text changes and layout requests are posted to
 * the UI thread, through TextUpdater and LayoutRefresher. When the modifier bit 0x800000 is set,
 * the raw input type is remembered in savedRawType so that event 10 with count 100 can restore it
 * after count 101 has cleared it. The hint, the default style and the preferred width are held
 * here and read by TextFieldContainer.
 */
package com.fenvovel.ui.uilite.android;

import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.text.method.TextKeyListener;

import com.fenvovel.framework.ui.InputEvent;
import com.fenvovel.framework.ui.TextRenderer;
import com.fenvovel.framework.uilite.ChildListener;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.framework.uilite.android.UiThreadDispatcher;
import com.fenvovel.ui.uilite.ProgressBarView;
import com.fenvovel.ui.uilite.android.inner.InnerTextField;
import com.fenvovel.ui.uilite.inner.TextFieldView;

/**
 * NativeView editor. This also determines the text input mode.
 * 
 */
public class TextField extends com.fenvovel.ui.uilite.TextField implements ProgressBarView, AndroidTextField {

	/**
	 * Toggled by setIndeterminate; a change posts a layout request.
	 */
	public boolean dirty;

	/**
	 * -1 until the constructor or setCursor sees the 0x800000 bit.
	 */
	public int savedRawType = -1;

	/**
	 * The capitalize mode last applied, so applyInputType only replaces the capitalization
	 * listener when the mode changes.
	 */
	private int appliedCase = -1;

	private String value;

	private TextRenderer defaultStyle;

	public TextField(String value, String promptText, int constraints, int modifiers, String initialText, int index,
			int width, Context context, Toolkit toolkit) {
		super(index, promptText, constraints, modifiers, initialText, context, toolkit);
		this.value = value;
		this.defaultStyle = toolkit.createRenderer(7);
		setFont(toolkit.createRenderer(7));
		this.preferredWidth2 = width;
		// For example, modifiers of 0x800001 have the bit set and are kept as the type to restore
		// later.
		if ((modifiers & 0x800000) == 0x800000) {
			savedRawType = modifiers;
		}
	}

	@Override
	public String getHint() {
		return value;
	}

	/**
	 * Zero or less means TextFieldContainer sizes the label from its text.
	 */
	int preferredWidth2;

	public ChildListener getForm() {
		return stateListener;
	}

	@Override
	public String getText() {
		return getInputText();
	}

	@Override
	public void setInputText(String value) {
		// Text that equals what the editor already shows posts no update; null is ignored.
		if (value != null && !value.equals(editor.getText().toString())) {
			this.text = value;

			// The editor is written on the UI thread, and the cursor then moves to the end of the
			// text.
			UiThreadDispatcher.getInstance().postAction(new TextUpdater(this));
		}
	}

	@Override
	public void dispatchAction(boolean dirty) {
		InputEvent ie = resourceLoader.createEvent(20, id, 0, getModel());

		// When the listener is itself a ProgressBarView, the event names that listener instead of
		// this field.
		if (stateListener != null && (stateListener instanceof ProgressBarView))
			ie.setExtra(stateListener);
		else
			ie.setExtra(this);

		forwardEvent(ie);
	}

	@Override
	public boolean handleEvent(InputEvent ie) {

		boolean consumed = false;
		// Count -24 is consumed here and never reaches the inherited handler.
		if (ie.getCount() == -24) {
			consumed = true;
		} else {
			if (ie.getType() == 10) {
				if (ie.getCount() == 101) {
					// These calls go straight to the inherited setCursor, so the override below
					// does not overwrite savedRawType.
					super.setCursor(0);
				} else if (ie.getCount() == 100) {
					super.setCursor(savedRawType);
				}
			}

			consumed = super.handleEvent(ie);
		}

		return consumed;
	}

	@Override
	public void setInputFont(TextRenderer c) {
		defaultStyle = c;
	}

	@Override
	public void setHint(String hint) {
		this.value = hint;
	}

	@Override
	public void setIndeterminate(boolean indeterminate) {
		// Only a real change posts a layout request, so setting the same value twice posts
		// nothing.
		boolean notify = dirty != indeterminate;
		dirty = indeterminate;
		if (notify)
			UiThreadDispatcher.getInstance().postAction(new LayoutRefresher(this));
	}

	@Override
	protected void createEditor() {
		// Gives the current thread a Looper when it has none, before the Android view is built.
		if (Looper.myLooper() == null)
			Looper.prepare();
		editor = new InnerTextField(context, this, resourceLoader);
		editor.setPadding(10, 0, 10, 5);
		editor.setId(id);
		if (commandHandler == null) {
			commandHandler = resourceLoader.createRenderer(7);
		}
		// The text size comes from the ascent of the command renderer, which is created with style
		// 7 if missing.
		editor.setTextSize(commandHandler.getAscent());
		editor.setSingleLine(true);

		// Initial text that is null or only whitespace is not shown. Otherwise it is shown fully
		// selected, so typing replaces it.
		if (initialText != null && initialText.trim().length() > 0) {
			editor.setText(initialText);
			editor.selectAll();
		}
	}

	@Override
	public void setMax(int w) {
		preferredWidth2 = w;
	}

	@Override
	public TextRenderer getDefaultStyle() {
		return defaultStyle;
	}

	@Override
	protected void applyInputType() {

		if (appliedCase != capitalizeMode) {
			switch (capitalizeMode) {
			case 1:
				editor.setKeyListener(new TextKeyListener(TextKeyListener.Capitalize.CHARACTERS, false));
				break;
			case 3:
				editor.setKeyListener(new TextKeyListener(TextKeyListener.Capitalize.WORDS, false));
				break;
			case 2:
			default:
				editor.setKeyListener(new TextKeyListener(TextKeyListener.Capitalize.NONE, false));
				break;
			}
			appliedCase = capitalizeMode;
		}

		// This runs after the capitalization step, so case 2 replaces that key listener with a
		// digits-only one.
		switch (inputType) {
		case 2:
			editor.setKeyListener(new DigitsKeyListener());
			break;

		case 131072:
			editor.setEnabled(false);
			break;

		// 8388608 is 0x800000, the same bit that setCursor and the constructor test.
		case 8388608:
			editor.setRawInputType(InputType.TYPE_CLASS_NUMBER);
			break;
		case 8388609:
			// Input type 0x800001 turns off suggestions only on SDK level 5 or later. It switches
			// to a numeric raw type only when a saved type carries the 0x800000 bit.
			if (Integer.parseInt(Build.VERSION.SDK) >= 5) {
				TextFieldView tf = editor;
				tf.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
				if (savedRawType != -1) {
					if ((savedRawType & 0x800000) == 0x800000) {
						tf.setRawInputType(InputType.TYPE_CLASS_NUMBER);
					}
				}
			}
			break;
		case 3:
			editor.setInputType(InputType.TYPE_CLASS_PHONE);
			break;
		default:
			break;
		}
	}

	@Override
	public void setCursor(int cursor) {
		super.setCursor(cursor);
		// A type without the bit leaves the saved type unchanged.
		if ((inputType & 0x800000) == 0x800000) {
			savedRawType = inputType;
		}
	}

	@Override
	public void setProgress(int y) {
		// The progress value is used as the editor's width in pixels.
		editor.setWidth(y);
	}

	@Override
	public void setStep(int step) {
		// The step value is used as the editor's height.
		editor.setHeight(step);
	}

}
