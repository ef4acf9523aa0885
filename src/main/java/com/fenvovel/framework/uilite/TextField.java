package com.fenvovel.framework.uilite;

import com.fenvovel.framework.ui.TextRenderer;

/**
 * Separate from TextComponent. Text goes through getInputText and setInputText, together with a
 * hint, a maximum length and cursor control.
 */
public interface TextField extends Component
{
	
	/**
	 * Get text form the input text area
	 * @return
	 */
	String getInputText();
	
	/**
	 * Set input text to this component
	 * @param newText
	 */
	void setInputText(String newText);
	
	/**
	 * Get hint.
	 * @return
	 */
	String getHint();
	
	/**
	 * Set hint.
	 * @param hint
	 */
	void setHint(String hint);
	
	/**
	 * Append text to existed text
	 * @param addedString
	 */
	void appendText(String addedString);
	
	/**
	 * Set Max length
	 * @param maxLength
	 */
	void setMaxLength(int maxLength);

	void setFontStyle(int style);

	void setFontSize(int height);

	int getCharWidth(int index);

	void setCursor(int count);

	/**
	 * Takes the same TextRenderer type that Component uses for its border.
	 */
	void setBorder(TextRenderer border);

	default String getText() {
		return getInputText();
	}

	default void setText(String text) {
		setInputText(text);
	}

	default void setTextStyle(TextRenderer font) {
		setFont(font);
	}
}
