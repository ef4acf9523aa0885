package com.fenvovel.ui.uilite;

/**
 * The style of a table cell (FormRowView): its width and height, each Integer.MAX_VALUE for
 * "wrap and take the rest", Integer.MAX_VALUE - 1 for "wrap", or a size in pixels; its background
 * color; and a color and an edge style for each side (style 1 draws no edge). With the overlay
 * enabled, the focused cell is painted in overlayColor, which starts as the background color.
 * 0xFFFFFF means no fill. The table layout reads the size as left (width) and top (height).
 */
public final class StyleSpec {
	public final int width;
	public final int height;
	public final int left;
	public final int top;
	public final int backgroundColor;
	public int overlayColor;
	public final int leftColor;
	public final int topColor;
	public final int rightColor;
	public final int bottomColor;
	public final byte leftStyle;
	public final byte topStyle;
	public final byte rightStyle;
	public final byte bottomStyle;
	public final boolean overlayEnabled;

	public StyleSpec(int width, int height, int backgroundColor, int leftColor, int topColor,
			int rightColor, int bottomColor, byte leftStyle, byte topStyle, byte rightStyle,
			byte bottomStyle, boolean overlayEnabled) {
		this.width = width;
		this.height = height;
		this.left = width;
		this.top = height;
		this.backgroundColor = backgroundColor;
		this.overlayColor = backgroundColor;
		this.leftColor = leftColor;
		this.topColor = topColor;
		this.rightColor = rightColor;
		this.bottomColor = bottomColor;
		this.leftStyle = leftStyle;
		this.topStyle = topStyle;
		this.rightStyle = rightStyle;
		this.bottomStyle = bottomStyle;
		this.overlayEnabled = overlayEnabled;
	}
}
