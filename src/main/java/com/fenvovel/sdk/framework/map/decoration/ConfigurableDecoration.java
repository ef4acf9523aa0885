package com.fenvovel.sdk.framework.map.decoration;

/**
 * A decoration whose level, rotation, scale, anchor and bounds can each be set as ints.
 */
public interface ConfigurableDecoration extends Decoration
{
    public void setLevel(final int alevel);

    public void setRotation(final int arotation);

    public void setScale(final int ascale);

    public void setAnchor(final int aanchorX, final int aanchorY);

    public void setBounds(final int awidth, final int aheight);
}
