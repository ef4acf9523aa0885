/*
 * Holds an integer rectangle by its four edges, works out width and height as edge differences,
 * and compares two rectangles edge by edge.
 */
package com.fenvovel.ui.geometry;

public final class Rect2 {

	public int left, top, right, bottom;

	public Rect2() {
		// empty
	}

	/**
	 * 
	 * @param left
	 * @param top
	 * @param right
	 * @param bottom
	 */
	public Rect2(final int left, final int top, final int right, final int bottom) {
		super();
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}

	public final int width() {
		// The edges are not ordered here, so left 10 and right 4 give a width of -6.
		return right - left;
	}

	public final int height() {
		return bottom - top;
	}

	@Override
	public final boolean equals(final Object obj) {
		if (!(obj instanceof Rect2)) {
			return false;
		}
		final Rect2 other = (Rect2) obj;
		return obj != null ? other.left == left && other.top == top
				&& other.right == right && other.bottom == bottom : false;
	}

	@Override
	public final String toString() {
		// For edges 1, 2, 3 and 4 this gives "Rect(1, 2 - 3, 4)".
		return "Rect(" + left + ", " + top + " - " + right + ", " + bottom
				+ ")";
	}

}
