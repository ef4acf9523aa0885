/*
 * Background look and feel that, after the superclass paints, fills the rectangle of screen width
 * by screen height minus layoutMode with ThemeColors.backgroundColor, then restores the colour and
 * font it found. It also implements Schedulable, with a constant interval of 2000 and a last-run
 * time that setLastRun stores and getLastRun returns, while onDue does nothing.
 */
package com.fenvovel.ui.uilite.android.lnf;

import com.fenvovel.framework.thread.Schedulable;
import com.fenvovel.framework.ui.Graphics;
import com.fenvovel.framework.ui.TextRenderer;
import com.fenvovel.framework.uilite.Model;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.framework.uilite.android.ScreenHelper;
import com.fenvovel.framework.uilite.lnf.StyleApplier;
import com.fenvovel.ui.uilite.ThemeColors;

public final class TimedBackgroundLnf extends
        com.fenvovel.ui.uilite.lnf.BackgroundLookAndFeel implements
        Schedulable, StyleApplier
{

    private long time;

    public TimedBackgroundLnf(Toolkit parent)
    {
        super(parent);
    }

    @Override
    public final void applyLook(Graphics g, boolean active, Model model)
    {
        // The superclass paints first, so the fill is drawn over its output wherever they overlap.
        super.applyLook(g, active, model);
        // Store original clip color
        int oldColor = g.getColor();
        TextRenderer font = g.getTextRenderer();

        g.setColor(ThemeColors.backgroundColor);
        g.fillRect(0, 0, ScreenHelper.getInstance()
                .getScreenWidth(), (ScreenHelper.getInstance().getScreenHeight() - ScreenHelper
                .getInstance().layoutMode));

        g.setColor(oldColor);
        g.setFont(font);
    }

    @Override
    public final void setLastRun(long time)
    {
        // The value set here is what getLastRun returns; onDue ignores its argument.
        this.time = time;
    }

    @Override
    public final void onDue(long time)
    {
    }

    @Override
    public final long getLastRun()
    {
        return time;
    }

    @Override
    public final long getInterval()
    {
        // The interval is a constant and ignores any state.
        return 2000;
    }

}
