package com.fenvovel.framework.ui;

/**
 * Read-only geometry plus visibility control for one UI element.
 */
public interface UiComponent {
    public int getX();
    public int getY();
    public int getWidth();
    public Display2 getStyle();
    public String getTitle();
    public boolean isFocused();
    public void setVisible(boolean visible);

    /**
     * A command's id and label (as createComponent sets them).
     */
    default int getCommandId() {
        return getWidth();
    }

    default String getLabel() {
        return getTitle();
    }

    /**
     * The command group that addCommand files a command under: its position (getY), as
     * EntryMenuScreen and RouteConfirmPage pass it; groups run 0 (options menu) to 4.
     */
    default int getType() {
        return getY();
    }
}
