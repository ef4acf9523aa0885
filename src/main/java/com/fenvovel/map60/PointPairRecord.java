/*
 * Record of type 33 whose points are two pool slot handles. writeCoordinates allocates both
 * handles from the given HandlePool with kind 3, then stores the first coordinate pair in one and
 * the second pair in the other; setStyle ignores its argument.
 */
package com.fenvovel.map60;

import com.fenvovel.framework.data.HandlePool;

public final class PointPairRecord extends RouteFeature {
    public PointPairRecord() {
        this.points = new short[2];
    }

    @Override
    public final byte getType() {
        return 33;
    }

    public final void writeCoordinates(int x1, int y1, int x2, int y2, HandlePool source) {
        source.allocateInto((byte) 3, this.points, 0, 2);
        source.setSlot(x1, y1, this.points[0]);
        source.setSlot(x2, y2, this.points[1]);
    }

    @Override
    public final void setStyle(byte mode) {
    }

    @Override
    public final int getPixelSize() {
        return 27;
    }
}
