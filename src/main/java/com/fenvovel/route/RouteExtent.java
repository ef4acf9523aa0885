package com.fenvovel.route;

final class RouteExtent {

    byte[] rawData;

    int mMinX;
    int mMinY;
    int mMaxX;
    int mMaxY;

    int[] secondaryBounds;

    /**
     * A null record changes nothing. Fewer than 4 or 8 values leave the matching fields at their
     * previous values.
     */
    final void load(com.fenvovel.framework.data.Record data) {
        if (data != null) {
            if (data.size() >= 4) {
                this.mMinX = (int) data.getValue(0);
                this.mMinY = (int) data.getValue(1);
                this.mMaxX = (int) data.getValue(2);
                this.mMaxY = (int) data.getValue(3);
            }
            if (data.size() >= 8) {
                this.secondaryBounds = new int[4];
                for (int i = 0; i < 4; i++) {
                    this.secondaryBounds[i] = (int) data.getValue(4 + i);
                }
            }
        }
    }
}
