package com.fenvovel.framework.uilite;

/**
 * Component with text, length, text size and label accessors.
 */
public interface TextComponent extends Component
{	
	/*
	 * Set text to this component
	 * @param newText
	 */
	void setText(String newText);
	
	int getLength();

	void setTextSize(int size);

	String getLabel();

	/**
	 * The length is the value getLength returns, which setTextSize stores.
	 */
	default void setLength(int length) {
		setTextSize(length);
	}

	/**
	 * The text's alignment bits (Component.setFlags), e.g. 6 centred vertically at the left,
	 * 10 at the right.
	 */
	default void setLayout(int flags) {
		setFlags(flags);
	}

	/**
	 * As BoundedItem's setRowCount names its setLayout: the text's layout bits.
	 */
	default void setRowCount(int flags) {
		setLayout(flags);
	}
}
