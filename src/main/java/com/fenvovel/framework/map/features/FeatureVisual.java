package com.fenvovel.framework.map.features;

/**
 * A label of a map tile: its text, icon type, flags and angle as decoded, the map point it
 * names, and where it is drawn on screen.
 */
public interface FeatureVisual extends Feature {
    byte getType();

    void setHitPoint(int hitX, int hitY);

    void setLabel(String label);

    void setIconType(byte value);

    void setFlags(byte flags);

    void setAngle(int value);

    void setPosition(int screenX, int screenY);

    boolean isEnabled();

    String getLabel();

    byte getKind();

    int getHitX();

    int getHitY();

    int getScreenX();

    int getScreenY();

    int getOffsetX();

    int getOffsetY();

    int getCategory();

    byte getFlags();

    byte getIconType();
}
