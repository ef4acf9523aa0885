package com.fenvovel.ui.uilite;

import com.fenvovel.framework.ui.TextRenderer;
import com.fenvovel.framework.uilite.Component;

/**
 * A component that shows a text value in a text style and can be made editable; TextItem is the
 * implementation that UiFactory.createStringWidget returns.
 */
public interface ValueEditor extends Component {

	void setAlignment(byte alignment);

	/**
	 * The screens set the alignment (0, 1 or 2) as setByteValue.
	 */
	default void setByteValue(byte alignment) {
		setAlignment(alignment);
	}

	String getText();

	void setText(String text);

	TextRenderer getTextStyle();

	void setTextStyle(TextRenderer style);

	void setEditable(boolean editable);
	/**
	 * One line only, or the text wraps over as many lines as it needs.
	 */
	void setSingleLine(boolean single);
	default void setWrapText(boolean wrap) {
		setSingleLine(!wrap);
	}
	default void setWrapping(boolean wrap) {
		setSingleLine(!wrap);
	}

	void release();

	default void setTextAlignment(byte alignment) {
		setAlignment(alignment);
	}

	/**
	 * The text style is the font of the focused (highlighted) text; setFont sets the plain one.
	 */
	default void setFocusRenderer(TextRenderer style) {
		setTextStyle(style);
	}

	default void setHighlightFont(TextRenderer style) {
		setTextStyle(style);
	}

	default void setFocusedFont(TextRenderer style) {
		setTextStyle(style);
	}

	default void setBoldFont(TextRenderer style) {
		setTextStyle(style);
	}

	default void setPlainFont(TextRenderer font) {
		setFont(font);
	}

	default void setBaselineFont(TextRenderer font) {
		setFont(font);
	}

	default void setColor(TextRenderer font) {
		setFont(font);
	}

	default String getData() {
		return getText();
	}

	default int getContentHeight() {
		return getHeight();
	}

	/**
	 * The rows the text is broken into.
	 */
	java.util.Vector getSubItems();

	default java.util.Vector getValues() {
		return getSubItems();
	}

	/**
	 * The screens set the alignment byte (0 left, 1 centred, 2 right, 3 justified) also as
	 * setFlags or setScrollMode.
	 */
	default void setFlags(byte alignment) {
		setAlignment(alignment);
	}

	default void setScrollMode(byte alignment) {
		setAlignment(alignment);
	}
}
