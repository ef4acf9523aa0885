/*
 * Paints an opaque fixed-color rectangle from the top-left corner across the screen width, then
 * restores the graphics color and font it found; the active flag and model are not read.
 */
package com.fenvovel.ui.uilite.lnf;

import com.fenvovel.framework.ui.Graphics;
import com.fenvovel.framework.ui.TextRenderer;
import com.fenvovel.framework.uilite.Model;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.framework.uilite.android.ScreenHelper;
import com.fenvovel.framework.uilite.lnf.StyleApplier;

public class BackgroundLookAndFeel implements StyleApplier {
    protected Toolkit component;

    public BackgroundLookAndFeel(Toolkit component) {
        this.component = component;
    }

    @Override
    public void applyLook(Graphics g, boolean active, Model model) {
        int c = g.getColor();
        TextRenderer savedFont = g.getTextRenderer();
        g.setColor(0xFFFFFFFF);
        // The height subtracts the helper's layoutMode value, so that many pixels at the bottom
        // stay unpainted.
        g.fillRect(0, 0, ScreenHelper.getInstance().getScreenWidth(), ScreenHelper.getInstance().getScreenHeight() - ScreenHelper.getInstance().layoutMode);

        g.setColor(c);
        g.setFont(savedFont);
    }
}
