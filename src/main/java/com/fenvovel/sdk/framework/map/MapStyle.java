package com.fenvovel.sdk.framework.map;

/**
 * The poster a map hands its UI-thread work to (set with setStyle, read with getStyle2). DEFAULT
 * posts through the shared UI dispatcher.
 */
public class MapStyle extends UiPoster {
	public static final MapStyle DEFAULT = new MapStyle();
}
