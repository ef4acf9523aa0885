/*
 * Plain holder of a label's text, icon string, pixel offset and alignment bytes, each set on its
 * own with no checks. DecoratedTile reads every field when it builds a label's text decoration. A
 * change made after that build is not seen until the tile's labels are set again as a different
 * array.
 */
package com.fenvovel.sdk.impl.map;

/**
 * Stores icon and text configuration for a map label.
 */
public final class LabelStyle {
	private String text;
	private String icon;
	private int offsetX;
	private int offsetY;
	private byte horizontalAlign;
	private byte verticalAlign;


	public final String getIcon() {
		return icon;
	}

	public final void setVerticalAlign(byte verticalAlign) {
		this.verticalAlign = verticalAlign;
	}

	public final void setOffsetX(int offsetX) {
		this.offsetX = offsetX;
	}

	public final void setIcon(String icon) {
		this.icon = icon;
	}

	public final int getOffsetX() {
		return offsetX;
	}

	public final void setHorizontalAlign(byte horizontalAlign) {
		this.horizontalAlign = horizontalAlign;
	}

	public final void setOffsetY(int offsetY) {
		this.offsetY = offsetY;
	}

	public final void setText(String text) {
		this.text = text;
	}

	public final int getOffsetY() {
		return offsetY;
	}

	public final String getText() {
		return text;
	}

	public final byte getVerticalAlign() {
		return verticalAlign;
	}

	public final byte getHorizontalAlign() {
		return horizontalAlign;
	}
}
