/*
 * A feature made from an array of pool handles; its constructor stores the style level and the
 * handles and marks it enabled, and its pixel size is 2.
 */
package com.fenvovel.map60;

final class SegmentItem extends BaseFeature {

    /*
     * Constructors
     */

    public SegmentItem() {
    }

    public SegmentItem(byte level, short[] indices, boolean enabled) {
        this.setStyle(level);
        this.setCoordinates(indices);
        this.setEnabled(true);
    }

    /*
     * Public methods
     */

    @Override
    public final int getPixelSize() {
        return 2;
    }

}
