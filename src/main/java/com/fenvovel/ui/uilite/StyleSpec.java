package com.fenvovel.ui.uilite;

/**
 * The style of a table cell (FormRowView): its width (left) and height (top), each
 * Integer.MAX_VALUE for "wrap and take the rest", Integer.MAX_VALUE - 1 for "wrap", or a size in
 * pixels. The callers also pass the cell's colors, four side values, four flags and a last flag;
 * the layout reads only the width and the height.
 */
public final class StyleSpec {
	public final int left;
	public final int top;

	public StyleSpec(int width, int height, int background, int leftSide, int topSide, int rightSide,
			int bottomSide, byte leftFlag, byte topFlag, byte rightFlag, byte bottomFlag, boolean last) {
		this.left = width;
		this.top = height;
	}
}
