/*
 * Paints a component background either as a resource image at the origin or, when built with
 * filled set, as a solid rectangle as wide as the screen and c.getZoom() tall.
 */
package com.fenvovel.ui.uilite.android.lnf;

import com.fenvovel.framework.ui.Display2;
import com.fenvovel.framework.ui.Graphics;
import com.fenvovel.framework.uilite.Component;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.framework.uilite.lnf.BaseLookAndFeel;
import com.fenvovel.ui.uilite.android.FontSizeProvider;

public final class BackgroundLnf extends BaseLookAndFeel {
    private boolean filled = false;

    private Toolkit factory;

    public BackgroundLnf(Toolkit factory, boolean f) {
        this.factory = factory;

        this.filled = f;
    }

    @Override
    public final void applyStyle(Graphics g, boolean focus, Component c) {

        int color = g.getColor();

        // The image is loaded from the toolkit resources on every call, in both modes.
        final Display2 image = factory.createDisplay(11405, 0, factory.getResources());

        if (!filled) {
            g.drawImage(image, 0, 0, 0);
        } else {
            g.setColor(-1);
            g.fillRect(0, 0, FontSizeProvider.getInstance().getScreenWidth(), c.getZoom());
        }
        // Only the color is changed above, so restoring it leaves the Graphics as it came in.
        g.setColor(color);
    }
}
