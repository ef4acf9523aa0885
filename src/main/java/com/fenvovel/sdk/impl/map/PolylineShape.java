package com.fenvovel.sdk.impl.map;

/**
 * Vector shape for a polyline drawn on a map tile.
 */
public final class PolylineShape {
	private short type;
	private int[] coordinates;


	public final short getType() {
		return type;
	}

	public final void setType(short type) {
		this.type = type;
	}

	public final void setCoordinates(int[] coordinates) {
		this.coordinates = coordinates;
	}

	/**
	 * Values are interleaved x, y pairs. The array is stored and returned without copying.
	 */
	public final int[] getCoordinates() {
		return coordinates;
	}
}
