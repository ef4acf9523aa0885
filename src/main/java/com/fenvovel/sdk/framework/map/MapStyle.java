package com.fenvovel.sdk.framework.map;

/**
 * The poster a map hands its UI-thread work to (set with setStyle, read with getUiPoster). DEFAULT
 * posts through the shared UI dispatcher.
 */
public class MapStyle extends UiPoster {
	public static final MapStyle DEFAULT = new MapStyle();
}
