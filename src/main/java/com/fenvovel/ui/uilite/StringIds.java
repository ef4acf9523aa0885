package com.fenvovel.ui.uilite;

/**
 * Ids of the startup texts, which are images (as 10879, the text of a start outside the carrier's).
 */
public final class StringIds {
	public static final int STARTUP_FULL = 10880;
	public static final int STARTUP_LITE = 10881;
}
