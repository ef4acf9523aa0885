package com.fenvovel.ui.uilite.android;

/**
 * A native text field that reports its text changes (event type 20) with itself as the source.
 */
public interface AndroidTextField {
	/**
	 * @return the text in the field
	 */
	String getText();
}
