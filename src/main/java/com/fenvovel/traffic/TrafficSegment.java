/*
 * Sensor item that holds an x coordinate array, a y coordinate array with a bounds pool, a flag
 * byte, a level and a kind. load sets the x array, and store sets the y array together with the
 * bounds. getLevels returns the y array, and getValue multiplies the point count by the flag byte.
 */
package com.fenvovel.traffic;

import com.fenvovel.framework.traffic.TrafficSensor;

final class TrafficSegment extends AbstractTrafficItem implements TrafficSensor {
    private boolean valid = false;
    private byte scale;
    private short[] xCoords;
    private short[] yCoords;
    int pointCount;
    private com.fenvovel.framework.data.HandlePool boundsData;
    private short weight;
    
    @Override
    public final void setKind(byte kind2) {
        kind = kind2;
    }
    
    @Override
    public final boolean isEnabled() {
        return false;
    }
    
    @Override
    public final void setLevel(short level) {
        weight = level;
    }
    
    @Override
    public final void load(short[] s, com.fenvovel.framework.data.HandlePool bounds) {
        xCoords = s;
    }
    
    @Override
    public final void setFlag(byte flag) {
        scale = flag;
    }
    
    @Override
    public final void store(short[] s, com.fenvovel.framework.data.HandlePool bounds) {
        yCoords = s;
        boundsData = bounds;
    }
    
    @Override
    public final byte getKind() {
        return kind;
    }
    
    @Override
    public final int getValue() {
        // For example, pointCount 12 with flag 5 gives 60. pointCount is package-visible and is
        // not assigned anywhere in this class.
        return pointCount * scale;
    }
    
    @Override
    public final byte getFlag() {
        return scale;
    }

    @Override
    public final short[] getLevels() {
        return yCoords;
    }
    
    @Override
    public final short getLevelValue() {
        return weight;
    }
    
    @Override
    public final int size() {
        return 0;
    }
}
