package com.fenvovel.framework.uilite;

/**
 * Converts values separately along the x and y axes.
 */
public interface Scaler {

	int scaleX(int value);

	int scaleY(int value);

	/**
	 * As a key map: the event key code of a framework key code.
	 */
	default int mapKey(int code) {
		return scaleX(code);
	}
}
