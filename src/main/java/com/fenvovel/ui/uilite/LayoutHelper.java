package com.fenvovel.ui.uilite;

import com.fenvovel.framework.ui.TextRenderer;
import com.fenvovel.framework.uilite.Toolkit;

/**
 * Screen layout figures: the font of a layout, paddings and the column count; FontSizeProvider
 * implements it.
 */
public interface LayoutHelper {

	TextRenderer getLayoutColor(Toolkit toolkit, int layoutId);

	int getPaddingTop();

	int getPaddingBottom();

	int getColumnCount();
}
