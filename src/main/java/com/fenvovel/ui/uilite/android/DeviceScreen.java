package com.fenvovel.ui.uilite.android;

import com.fenvovel.framework.uilite.android.ScreenHelper;

/**
 * The device's screen: its size type and its shorter and longer sides. The one instance is
 * FontSizeProvider's.
 */
public abstract class DeviceScreen extends ScreenHelper {
	public static FontSizeProvider getInstance() {
		return FontSizeProvider.getInstance();
	}

	/**
	 * The size class of the screen, 10 to 14 by its longer side.
	 */
	public final int getScreenSizeType() {
		return ((FontSizeProvider) this).getScreenSizeClass();
	}
}
