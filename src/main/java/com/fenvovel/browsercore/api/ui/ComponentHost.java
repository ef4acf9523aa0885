/*
 * Indexed access to child widgets, which Page uses to walk its children when loading data and
 * changing state.
 */
package com.fenvovel.browsercore.api.ui;

import java.util.Vector;

public interface ComponentHost {
    Widget getComponent(int index);

    boolean hasComponent(Widget widget);

    int getComponentCount();

    Vector getComponents();

    void release();
}
