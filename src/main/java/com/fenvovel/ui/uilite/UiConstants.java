package com.fenvovel.ui.uilite;

/**
 * Ids of the map view's resources (as ImageIds and KeyCodes hold ids; the first commit holds no
 * values for these, so the ids are chosen from the free range after the startup images).
 */
public final class UiConstants {
	/**
	 * Images shown in place of a tile that is not loaded yet, one for each tile size the map view
	 * sets up (64, 128 and 256 pixels).
	 */
	public static int MAP_STYLE_SMALL_TILES = 10893;
	public static int MAP_STYLE_MEDIUM_TILES = 10894;
	public static int MAP_STYLE_LARGE_TILES = 10895;

	/**
	 * Image of the crosshair that marks the map's centre while callouts are shown.
	 */
	public static int CROSSHAIR_IMAGE = 10896;

	/**
	 * Font id of the map's labels (the small plain font of createRenderer).
	 */
	public static int MAP_LABEL_FONT = 1;
}
