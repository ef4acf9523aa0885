package com.fenvovel.ui.uilite.nav;

import com.fenvovel.framework.uilite.Container;

/**
 * The route screen's map container with its step bar, as the route summary names it (a NavDialog
 * implements it).
 */
public interface NavControl extends Container {
    /**
     * Shows step index of count with the message, title and details texts.
     */
    public void update(int count, int index, String message, String title, String details);
}
