/*
 * Declares what the map needs from any decoration: drawing onto a canvas through a viewport,
 * position and offset, layout, hit testing, and the selected, enabled, active and visible flags.
 * Tappability defaults to the enabled flag.
 */
package com.fenvovel.sdk.framework.map.decoration;

import com.fenvovel.sdk.framework.map.CanvasPainter;
import com.fenvovel.sdk.framework.map.Sized;
import com.fenvovel.sdk.framework.map.Viewport;

public interface Decoration extends Sized
{
    void draw(CanvasPainter canvas, Viewport viewport);

    public void setSelected(boolean b);

    public void onLayout(int ax, int ay);

    public boolean contains(int ax, int ay);

    public boolean isEnabled();

    public boolean isSelected();

    void setActive(boolean abIsActive);

    void setPosition(int ax, int ay);

    void setOffset(int ax, int ay);

    public int getX();

    public int getY();

    public boolean isActive();

    public boolean isVisible();

    /** Whether a tap reaches this decoration: the enabled flag, which tappable decorations set. */
    default boolean isTouchable() {
        return isEnabled();
    }
}
