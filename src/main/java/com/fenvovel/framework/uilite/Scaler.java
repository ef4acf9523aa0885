package com.fenvovel.framework.uilite;

/**
 * Converts values separately along the x and y axes.
 */
public interface Scaler {

	int scaleX(int value);

	int scaleY(int value);
}
