/*
 * Paints nothing, and on hide sets the component's font, size, position and alignment from fixed
 * offsets and the screen size, then lays out its children.
 */
package com.fenvovel.ui.uilite.android.lnf;

import com.fenvovel.framework.ui.Graphics;
import com.fenvovel.framework.uilite.Component;
import com.fenvovel.framework.uilite.Focusable;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.framework.uilite.lnf.BaseLookAndFeel;
import com.fenvovel.framework.uilite.lnf.LookAndFeel;
import com.fenvovel.ui.uilite.DimensionValues;
import com.fenvovel.ui.uilite.UiFactory;

public final class LayoutLnf extends BaseLookAndFeel implements LookAndFeel {
    private Toolkit factory;

    public LayoutLnf(Toolkit factory) {
        this.factory = factory;
    }

    @Override
    public final void applyStyle(Graphics g, boolean active, Component c) {
    }

    @Override
    public final void onHide(Component c) {
        // Both casts need the toolkit to be a UiFactory and the component a Focusable; otherwise a
        // ClassCastException is thrown.
        UiFactory uiFactory = (UiFactory) factory;
        Focusable focusable = (Focusable) c;
        focusable.setFont(this.factory.createRenderer(2));
        focusable.setExplicitWidth(focusable.getHeight() + 8);
        focusable.setX(DimensionValues.rowHeight + 70);
        focusable.setMargin(focusable.getWidth());
        // Centers vertically: a screen height of 800 and a component height of 200 give y = 300.
        focusable.setY((uiFactory.getScreenHeight() - focusable.getHeight()) / 2);
        focusable.setAlignment(uiFactory.getDeviceScreenWidth() - focusable.getWidth());
        // Runs last so the layout manager sees every value set above.
        focusable.getLayoutManager().layoutChildren(focusable);
    }
}
