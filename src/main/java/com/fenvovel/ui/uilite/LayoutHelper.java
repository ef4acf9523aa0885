package com.fenvovel.ui.uilite;

import com.fenvovel.framework.ui.TextRenderer;
import com.fenvovel.framework.uilite.Toolkit;

/**
 * Screen layout figures: the font of a layout, paddings, the column count and the screen size;
 * FontSizeProvider (a ScreenHelper) implements it.
 */
public interface LayoutHelper {

	TextRenderer getLayoutColor(Toolkit toolkit, int layoutId);

	int getPaddingTop();

	int getPaddingBottom();

	int getColumnCount();

	String ellipsize(String text, int maxWidth, TextRenderer renderer, boolean isFixedFont);

	int getScreenWidth();

	int getScreenHeight();

	int getLayoutMode();

	int getOrientation();

	/**
	 * Names the screens use for the members above.
	 */
	default String fitText(String text, int maxWidth, TextRenderer renderer, boolean isFixedFont) {
		return ellipsize(text, maxWidth, renderer, isFixedFont);
	}

	default int getWidth() {
		return getScreenWidth();
	}

	default int getHeight() {
		return getScreenHeight();
	}
	/**
	 * The layout mode holds the status bar offset that ScreenStack measures.
	 */
	default int getStatusBarHeight() {
		return getLayoutMode();
	}

	/**
	 * What a page takes off the view's height besides its own rows (the settings tips page does as
	 * the route summary does with getStatusBarHeight).
	 */
	default int getBottomMargin() {
		return getStatusBarHeight();
	}

	/** The margin kept between the screen's edge and an image placed at it (DimensionValues.margin). */
	default int getMargin() {
		return DimensionValues.margin;
	}
}
