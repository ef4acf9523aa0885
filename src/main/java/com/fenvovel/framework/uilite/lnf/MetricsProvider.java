/*
 * Size values for an item, each chosen by a focused flag; getMinWidth returns a Display2, not a
 * number.
 */
package com.fenvovel.framework.uilite.lnf;

import com.fenvovel.framework.ui.Display2;

/**
 * MetricsProvider belong to MenuLook
 * 
 * 
 */
public interface MetricsProvider {

	int getMinHeight(boolean focused);

	Display2 getMinWidth(boolean focused);

	int getStyleCount();

	int getPadding(boolean focused);

}
