/*
 * Gives FeatureRenderer implementations four int properties with plain accessors, a zoom of 100,
 * and zero for margin, pixel size and colour.
 */
package com.fenvovel.framework.map;

import com.fenvovel.framework.map.features.FeatureRenderer;

/**
 * Base feature renderer holding four int properties and a default size of
 * 100.
 */
public abstract class LayerStyle implements FeatureRenderer {
    protected int depth;

    protected int width;

    protected int length;

    protected int height;

    protected int defaultSize = 100;

    public int getDepth() {
        return depth;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public int getMargin() {
        return 0;
    }

    /**
     * The value passed here becomes width, which getWidth returns.
     */
    @Override
    public void setOpacity(int pixelSize) {
        this.width = pixelSize;
    }

    /**
     * Returns defaultSize, which is 100 unless a subclass changes it.
     */
    @Override
    public int getZoom() {
        return this.defaultSize;
    }

    /**
     * Writes height, which getHeight returns; getMargin still returns 0.
     */
    public void setMargin(int margin) {
        this.height = margin;
    }

    @Override
    public int getPixelSize() {
        return 0;
    }

    public void setDepth(int depth2) {
        this.depth = depth2;
    }

    public void setLength(int length2) {
        this.length = length2;
    }

    @Override
    public int getColor() {
        return 0;
    }

    public int getLength() {
        return length;
    }
}
