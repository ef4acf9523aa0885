package com.fenvovel.ui.uilite;

import com.fenvovel.module.AppSettings;

public final class DimensionValues {
	public static int[] screenSizes = new int[] { 768, 1280 };
	public static int rowHeight = 54;
	public static int iconSize = 27;
	public static int panelWidth = 340;
	/**
	 * Read once at class load, so a later change to token does not resize anything. "480X360"
	 * selects the larger values, for example itemHeight 195 instead of 175.
	 */
	public static int itemHeight = AppSettings.getInstance().token
			.equals("480X360") ? 195 : 175;
	public static int titleHeight = AppSettings.getInstance().token
			.equals("480X360") ? 80:71;
	public static int listHeight = AppSettings.getInstance().token
			.equals("480X360") ? 230:220;
	public static int padding = AppSettings.getInstance().token
			.equals("480X360") ? 22:18;
	public static int gap = 8;
	public static int margin = 20;
	/**
	 * A tap hits a map label when it is closer than this many pixels to the label box's centre on
	 * both axes.
	 */
	public static int hitTolerance = 40;
	/**
	 * Height of the guidance sign image; the moving map sets it once the image is loaded.
	 */
	public static int signHeight;
}
