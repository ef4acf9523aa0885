/*
 * Draws a ring of eight dots as a busy indicator. Each onShow call darkens every dot up to
 * activeDot and then advances activeDot, so successive paints fill the ring one dot at a time and
 * start over after eight. reset returns it to the first dot. The target must be an
 * ItemArrayProvider.
 */
package com.fenvovel.ui.uilite.android.lnf;

import com.fenvovel.framework.ui.Graphics;
import com.fenvovel.framework.ui.TextRenderer;
import com.fenvovel.framework.uilite.Component;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.framework.uilite.lnf.BaseLookAndFeel;
import com.fenvovel.ui.uilite.ItemArrayProvider;

public final class SpinnerLnf extends BaseLookAndFeel
{

    /**
     * The ring radius is static, so every instance shares it.
     */
    private static int dotSize = 10;

    private long startTime;

    private int activeDot = 0;

    public SpinnerLnf(Toolkit uiLiteFactory)
    {
    }

    private int colorFor(int dot)
    {
        // Dots at or below activeDot are dark and the rest are grey: with activeDot 2, dots 0 to 2
        // are dark.
        return (activeDot >= dot ? 0xff000000 : 0xffa0a0a0);
    }

    @Override
    public final void onShow(Graphics g, Component target)
    {

        int oldColor = g.getColor();
        TextRenderer font = g.getTextRenderer();

        ItemArrayProvider spinner = (ItemArrayProvider) target;

        // This is the diagonal offset for the four corner dots. With dotSize 10 it is 17120 / 2000
        // = 8 in integer division.
        int dotOffset = (dotSize * 1712) / 2000;

        // The wrap happens before drawing, so frames show activeDot 0 to 7 and the frame after all
        // eight are dark shows only dot 0.
        if (activeDot >= 8)
            activeDot = 0;
        if (startTime == 0)
            startTime = System.currentTimeMillis();

        // The ring is centred at half of getHeight and half of getWidth.
        int cx = spinner.getHeight() / 2;
        int cy = spinner.getWidth() / 2;

        g.setColor(colorFor(0));
        // Dots go clockwise from the top: top, upper right, right, lower right, bottom, lower
        // left, left and upper left.
        g.fillCircle(cx, cy - dotSize, 3);
        g.setColor(colorFor(1));
        g
                .fillCircle(cx + dotOffset, cy - dotOffset, 3);
        g.setColor(colorFor(2));
        g.fillCircle(cx + dotSize, cy, 3);
        g.setColor(colorFor(3));
        g.fillCircle(cx + dotOffset, cy + dotOffset, 3);
        g.setColor(colorFor(4));
        g.fillCircle(cx, cy + dotSize, 3);
        g.setColor(colorFor(5));
        g.fillCircle(cx - dotOffset, cy + dotOffset, 3);
        g.setColor(colorFor(6));
        g.fillCircle(cx - dotSize, cy, 3);
        g.setColor(colorFor(7));
        g
                .fillCircle(cx - dotOffset, cy - dotOffset, 3);

        activeDot++;

        g.setColor(oldColor);
        g.setFont(font);
    }

    public final void reset()
    {
        // re-render the spinner from the beginning
        activeDot = 0;
    }

}
