/*
 * Extends a decoration with an origin, a margin and a settable width and height.
 */
package com.fenvovel.sdk.framework.map.decoration;

public interface PositionedDecoration extends Decoration
{
    public void setOrigin(final int ax, final int ay);

    public int getWidth();

    public void setSize(final int awidth, final int aheight);

    public int getHeight();

    public void setMargin(final int ax, final int ay);
}
