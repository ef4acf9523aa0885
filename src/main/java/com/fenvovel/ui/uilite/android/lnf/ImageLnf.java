/*
 * Paints a component as an optional solid background followed by an image chosen for the focus
 * state, drawn whole or, when highlighted, as a region.
 */
package com.fenvovel.ui.uilite.android.lnf;

import com.fenvovel.framework.ui.Display2;
import com.fenvovel.framework.ui.Graphics;
import com.fenvovel.framework.uilite.Component;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.framework.uilite.lnf.BaseLookAndFeel;
import com.fenvovel.framework.uilite.lnf.LookAndFeel;

public final class ImageLnf extends BaseLookAndFeel implements LookAndFeel {
    private boolean highlighted = false;

    private Toolkit factory;

    public ImageLnf(Toolkit factory) {
        this.factory = factory;
    }

    @Override
    public final void applyStyle(Graphics g, boolean focus, Component c) {
        // c.measure(focus) serves as the background color; a color the toolkit reports as
        // transparent skips the fill.
        if (!factory.isTransparent(c.measure(focus))) {
            final int color = g.getColor();

            g.setColor(c.measure(focus));
            g.fillRect(0, 0, c.getHeight(), c.getWidth());
            g.setColor(color);
        }
        // This color stays set on the Graphics after return, unlike the fill color above.
        g.setColor(c.getPreferredWidth(focus));

        Display2 image = c.getImage(focus);

        // Without a component image, c.getPreferredHeight(focus) is used as a resource id to load
        // one.
        if (image == null) {
            final int imageid = c.getPreferredHeight(focus);
            image = factory.createDisplay(imageid, 0, factory.getResources());
        }
        if (image != null && image instanceof com.fenvovel.framework.uilite.Image
                && image.getCanvas() != null) {
            if (highlighted) {
                // Source offsets are half of c.getScrollOffset() and c.getZoom(), rounded up; for
                // example, 101 gives 51.
                g.drawRegion(image, (c.getScrollOffset() + 1) / 2, (c.getZoom() + 1) / 2, image.getWidth(),
                        image.getHeight(), c.getScrollOffset(), c.getZoom());
            } else {
                g.drawImage(image, 0, 0, 0);
            }
        }
    }

    public final void setHighlighted(final boolean h) {
        this.highlighted = h;
    }
}
