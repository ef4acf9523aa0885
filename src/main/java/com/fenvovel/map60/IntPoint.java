/*
 * Holds two integer map coordinates, both set to zero on construction and not exposed by any
 * method.
 */
package com.fenvovel.map60;

final class IntPoint {
	private int mapX;
	private int mapY;
	
	IntPoint() {
		super();
        this.mapX = 0;
        this.mapY = 0;
	}
}
