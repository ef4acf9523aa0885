package com.fenvovel.ui.uilite.lnf;

import com.fenvovel.framework.ui.Display2;
import com.fenvovel.framework.ui.Graphics;
import com.fenvovel.framework.ui.TextRenderer;
import com.fenvovel.framework.uilite.Component;
import com.fenvovel.framework.uilite.ImageHolder;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.framework.uilite.lnf.BaseLookAndFeel;
import com.fenvovel.framework.uilite.lnf.LookAndFeel;

/**
 * Draws an ImageHolder component's image and copies its scroll offset and zoom into layout fields;
 * the toolkit argument is not kept.
 */
public final class SizedLookAndFeel extends BaseLookAndFeel implements LookAndFeel {
    public SizedLookAndFeel(final Toolkit toolkit) {

    }

    @Override
    public final void onShow(final Graphics g, final Component component) {
        // The getColor() value and the renderer are read before styling so both can be put back
        // after drawing.
        int savedColor = g.getColor();
        TextRenderer savedRenderer = g.getTextRenderer();
        ImageHolder imageHolder = (ImageHolder) component;
        super.applyStyle(g, imageHolder.isEnabled(), component);

        Display2 image = imageHolder.getImage();
        // A holder with no image still gets styled and restored, but draws nothing.
        if (image != null) {
            int color = imageHolder.getColor();
            g.drawImage(image, imageHolder.getOrientation(), imageHolder.getMode(), color);
        }

        g.setColor(savedColor);
        g.setFont(savedRenderer);
    }

    @Override
    public final void onHide(final Component component) {

    }

    @Override
    public final void onUpdate(final Component component) {
        ImageHolder imageHolder = (ImageHolder) component;
        // Only a width (getHeight) below 2147483646 (Integer.MAX_VALUE - 1) lets the scroll offset replace
        // the height.
        if (component.getHeight() < 2147483646) {
            component.setHeight(imageHolder.getScrollOffset());
        }
        // The same bound applies to the height (getWidth) before zoom is copied into x.
        if (component.getWidth() < 2147483646) {
            component.setX(imageHolder.getZoom());
        }
    }

}
