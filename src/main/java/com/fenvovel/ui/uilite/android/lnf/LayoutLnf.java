package com.fenvovel.ui.uilite.android.lnf;

import com.fenvovel.framework.ui.Graphics;
import com.fenvovel.framework.uilite.Component;
import com.fenvovel.framework.uilite.Focusable;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.framework.uilite.lnf.BaseLookAndFeel;
import com.fenvovel.framework.uilite.lnf.LookAndFeel;
import com.fenvovel.ui.uilite.DimensionValues;
import com.fenvovel.ui.uilite.UiFactory;

/**
 * Paints nothing. Its work is in onHide, which sets the component's layout values and lays it out
 * again.
 */
public final class LayoutLnf extends BaseLookAndFeel implements LookAndFeel {
    private Toolkit factory;

    public LayoutLnf(Toolkit factory) {
        this.factory = factory;
    }

    @Override
    public final void applyStyle(Graphics localGraphics, boolean localBoolean, Component localComponent) {
    }

    /**
     * The toolkit must be a UiFactory and the component Focusable, or the casts throw. Every
     * setter runs before layout() so the layout manager sees the new values.
     */
    @Override
    public final void onHide(Component localComponent) {
        UiFactory localUiFactory = (UiFactory) factory;
        Focusable localFocusable = (Focusable) localComponent;
        localFocusable.setFont(this.factory.createRenderer(2));
        localFocusable.setExplicitWidth(localFocusable.getHeight() + 8);
        localFocusable.setX(DimensionValues.rowHeight + 70);
        localFocusable.setMargin(localFocusable.getWidth());
        // Centers along the axis. For example, 480 and 80 give 200.
        localFocusable.setY((localUiFactory.getScreenHeight() - localFocusable.getHeight()) / 2);
        localFocusable.setAlignment(localUiFactory.getDeviceScreenWidth() - localFocusable.getWidth());
        localFocusable.getLayoutManager().layoutChildren(localFocusable);
    }
}
