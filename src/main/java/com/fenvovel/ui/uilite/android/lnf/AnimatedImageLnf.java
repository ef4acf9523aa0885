/*
 * Draws a component's images one frame per paint, cycling through the array returned by the
 * ItemArrayProvider that the component must be.
 */
package com.fenvovel.ui.uilite.android.lnf;

import com.fenvovel.framework.ui.Display2;
import com.fenvovel.framework.ui.Graphics;
import com.fenvovel.framework.ui.TextRenderer;
import com.fenvovel.framework.uilite.Component;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.framework.uilite.lnf.BaseLookAndFeel;
import com.fenvovel.ui.uilite.ItemArrayProvider;

public final class AnimatedImageLnf extends BaseLookAndFeel {
    /**
     * Shared by every component painted with this instance, so all of them advance one common
     * frame counter.
     */
    private int frameIndex = 0;

    private Toolkit factory;

    public AnimatedImageLnf(Toolkit factory) {
        this.factory = factory;
    }

    @Override
    public final void onShow(Graphics g, Component c) {
        // save state
        final int color = g.getColor();

        final TextRenderer r = g.getTextRenderer();

        // draw the next frame, wrapping around at the end
        final Display2[] images = ((ItemArrayProvider) c).getItems();
        // Example with three frames: successive calls draw 0, 1 and 2, then the index is 3 and
        // resets to 0; the array must hold at least one image.
        if (frameIndex >= images.length)
            frameIndex = 0;
        g.drawImage(images[frameIndex], 0, 0, 20);
        frameIndex++;
        // restore state
        g.setColor(color);
        g.setFont(r);
    }

    @Override
    public final void onHide(Component c) {
        c.setBounds(2, 2, 2, 2);
    }
}
