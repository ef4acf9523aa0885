/*
 * Stores a feature's coordinate array, kind and three int attributes behind the Feature interface.
 * Each final setter writes one field that a differently named getter returns. Only setCoordinates
 * takes the lock, and isHidden is derived from the enabled flag and the first coordinate.
 */
package com.fenvovel.framework.map;

import com.fenvovel.framework.map.features.Feature;

/**
 * Base class for map features holding coordinates, a kind and several int
 * attributes.
 */
public abstract class FeatureBase implements Feature {
    private int pendingIndex = -2;

    private int offset;

    protected Object lock = new Object();

    public short[] points;

    protected boolean enabled = true;

    protected byte kind;

    private int index;

    private int count;

    private int flags;

    public FeatureBase() {
    }

    /**
     * Returns the feature kind.
     */
    @Override
    public byte getKind() {
        return this.kind;
    }

    /**
     * Returns the feature order.
     */
    @Override
    public final int getOrder() {
        return this.count;
    }

    /**
     * The value lands in offset, which getEndIndex returns; getOrder reads the priority instead.
     */
    @Override
    public final void setOrder(int offset) {
        this.offset = offset;
    }

    @Override
    public final short[] getCoordinates() {
        return this.points;
    }

    @Override
    public final int getStartIndex() {
        return this.index;
    }

    @Override
    public final int getEndIndex() {
        return this.offset;
    }

    @Override
    public final int getLevel() {
        return this.flags;
    }

    @Override
    public boolean isLocked() {
        return false;
    }

    /**
     * Stored as index, which getStartIndex returns.
     */
    @Override
    public final void setIdentifier(int id) {
        this.index = id;
    }

    @Override
    public void setKind(byte kind) {
        this.kind = kind;
    }

    @Override
    public final void setCoordinates(short[] coordinates) {
        synchronized (this.lock) {
            this.points = coordinates;
        }
    }

    /**
     * Stored as count, which getOrder returns.
     */
    @Override
    public final void setPriority(int priority) {
        this.count = priority;
    }

    @Override
    public boolean accepts(ToggleState value) {
        return true;
    }

    /**
     * True when enabled and either no coordinates are set or the first one is zero or more; {-1,
     * 4} gives false, and so does an empty array.
     */
    @Override
    public boolean isHidden() {
        return enabled
               && (points == null || (points.length > 0 && points[0] >= 0));
    }

    /**
     * Stored as flags, which getLevel returns.
     */
    @Override
    public final void setColor(int nColor) {
        this.flags = nColor;
    }
}
