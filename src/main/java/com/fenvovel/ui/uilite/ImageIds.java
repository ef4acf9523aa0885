package com.fenvovel.ui.uilite;

import java.util.Hashtable;

/**
 * Image ids that the resource caches treat apart from the others.
 */
public final class ImageIds {
	/**
	 * The app icons are scaled to the screen, as the startup text image 10879, not decoded as
	 * they are.
	 */
	public static int APP_ICON = 10884;
	public static int APP_ICON_RIM = 10885;

	/**
	 * Background of the list dialogs' windows.
	 */
	public static int DIALOG_BACKGROUND = 10886;

	/**
	 * Ids (Integer keys) of the images drawn for the reference screen size
	 * (DimensionValues.screenSizes), which the caches scale to the device's screen. Empty until
	 * an id is put in.
	 */
	public static Hashtable HD_RES = new Hashtable();
}
