package com.fenvovel.sdk.framework.map.decoration;

/**
 * A decoration whose level, rotation, line colour and selected step can each be set as ints.
 */
public interface ConfigurableDecoration extends Decoration
{
    public void setLevel(final int alevel);

    public void setRotation(final int arotation);

    public void setColor(final int acolor);

    /**
     * Selects the step and centres on it at once at the given zoom.
     */
    public void selectStep(final int astep, final int azoom);

    /**
     * Selects the step, moving along the route from the step selected before, at the given zoom.
     */
    public void focusStep(final int astep, final int azoom);

    /** The mode the route summary sets on a new route decoration: its level. */
    default void setMode(final int amode) {
        setLevel(amode);
    }
}
