/*
 * Copies a bounding box, and an optional extent of four values, out of a DataBuffer's long slots
 * and cuts each value to int.
 */
package com.fenvovel.route;

final class RouteExtent {

    byte[] payload;

    int minX;
    int minY;
    int maxX;
    int maxY;

    int[] extent;

    /**
     * Null data or fewer than four longs leave every field untouched; four to seven longs set only
     * the box, and eight or more also build a new extent array from slots 4 to 7.
     */
    final void load(com.fenvovel.framework.data.DataBuffer data) {
        if (data != null) {
            if (data.longCount() >= 4) {
                this.minX = (int) data.readLong(0);
                this.minY = (int) data.readLong(1);
                this.maxX = (int) data.readLong(2);
                this.maxY = (int) data.readLong(3);
            }
            if (data.longCount() >= 8) {
                this.extent = new int[4];
                for (int i = 0; i < 4; i++) {
                    this.extent[i] = (int) data.readLong(4 + i);
                }
            }
        }
    }
}
