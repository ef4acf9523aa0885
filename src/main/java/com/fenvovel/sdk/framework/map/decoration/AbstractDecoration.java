/*
 * Provides the shared state and defaults for a map decoration: a screen position, a tile row and
 * column derived from it, an offset, the visible, enabled, selected and active flags, and a
 * MapEngine reference. Drawing is left to subclasses. Hit testing chains touches, hitTest and
 * contains, so a subclass that overrides only touches also changes what contains reports.
 */
package com.fenvovel.sdk.framework.map.decoration;

import com.fenvovel.sdk.api.map.MapEngine;
import com.fenvovel.sdk.impl.map.TileMath;

public abstract class AbstractDecoration implements Decoration
{
    public int screenX = 0;
    public int screenY = 0;

    protected int tileRow = 0;
    protected int tileColumn = 0;

    protected int offsetX = 0;
    protected int offsetY = 0;

    public boolean visible = false;

    public boolean enabled = false;
    protected boolean selected = false;

    private boolean active = true;

    public MapEngine map = null;

    public AbstractDecoration(final MapEngine m)
    {
        super();
        new Object();
        this.map = m;
    }

    @Override
    public final void setActive(final boolean active)
    {
        this.active = active;
    }

    @Override
    public final void setPosition(final int ax, final int ay)
    {
        this.screenX = ax;
        this.screenY = ay;
        // setPosition keeps the tile row and column in step with the screen position: the row
        // comes from screenY through TileMath.degreesToPixel and the column from screenX through
        // TileMath.mercatorToLatitude, so both getters reflect the last call.
        this.tileRow = TileMath.degreesToPixel(this.screenY);
        this.tileColumn = TileMath.mercatorToLatitude(this.screenX);
    }

    @Override
    public void setOffset(final int ax, final int ay)
    {
        this.offsetX = ax;
        this.offsetY = ay;
    }

    @Override
    public final int getX()
    {
        return this.screenX;
    }

    @Override
    public final int getY()
    {
        return this.screenY;
    }

    public final boolean isVisible()
    {
        return this.visible;
    }

    public final int getTileRow()
    {
        return this.tileRow;
    }

    public final int getTileColumn()
    {
        return this.tileColumn;
    }

    public final int getOffsetX()
    {
        return this.offsetX;
    }

    public final int getOffsetY()
    {
        return this.offsetY;
    }

    @Override
    public void setSelected(final boolean selected)
    {
        this.selected = selected;
    }

    @Override
    public boolean isEnabled()
    {
        return this.enabled;
    }

    @Override
    public boolean isSelected()
    {
        return this.selected;
    }

    @Override
    public void onLayout(final int ax, final int ay)
    {
    }

    public void reset()
    {
    }

    @Override
    public final boolean isActive()
    {
        return this.active;
    }

    /**
     * Whether the point falls in the decoration's touch area. None by default.
     */
    public boolean touches(final int x, final int y)
    {
        return false;
    }

    /**
     * Whether the point falls in the decoration's body; the touch area unless a subclass has a
     * body of its own (a bubble).
     */
    public boolean hitTest(final int x, final int y)
    {
        return touches(x, y);
    }

    @Override
    public boolean contains(final int x, final int y)
    {
        // True if either the touch area or the body holds the point; with the defaults both are
        // false.
        return touches(x, y) || hitTest(x, y);
    }

    public static boolean contains(final int left, final int top, final int right, final int bottom, final int x, final int y)
    {
        // Left and top are inclusive and right is exclusive, but bottom is inclusive: with top 0
        // and bottom 10, y = 10 counts as inside, while x equal to right does not.
        return ((x >= left) && (x < right) && (y >= top) && (y <= bottom));
    }
}
