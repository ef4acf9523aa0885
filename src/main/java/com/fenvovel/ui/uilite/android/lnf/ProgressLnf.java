/*
 * Paints a Slider as a progress bar built from six images that the constructor loads. It draws an
 * empty bar across the full width, then a filled bar clipped to the value as a percentage of the
 * width, then the percentage text centred over both. onShow saves the colour and font first and
 * restores them at the end. onUpdate supplies the font and colours, and onHide sets the bounds.
 */
package com.fenvovel.ui.uilite.android.lnf;

import com.fenvovel.framework.ui.Display2;
import com.fenvovel.framework.ui.Graphics;
import com.fenvovel.framework.ui.TextRenderer;
import com.fenvovel.framework.uilite.Component;
import com.fenvovel.framework.uilite.Slider;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.framework.uilite.lnf.BaseLookAndFeel;
import com.fenvovel.framework.uilite.lnf.LookAndFeel;

public final class ProgressLnf extends BaseLookAndFeel implements
        LookAndFeel
{

    private Toolkit parent;

    private Display2 fillLeft;

    private Display2 fillMiddle;

    private Display2 fillRight;

    private Display2 emptyLeft;

    private Display2 emptyMiddle;

    private Display2 emptyRight;

    public ProgressLnf(Toolkit uiLiteFactory)
    {
        this.parent = uiLiteFactory;

        // Each image is loaded once per instance. The fill set and the empty set each have a left,
        // a middle and a right piece, which drawBar joins together.
        fillLeft = parent.createDisplay(10850,
                0, parent.getResources());
        fillMiddle = parent.createDisplay(
                10851, 0, parent.getResources());
        fillRight = parent.createDisplay(10852,
                0, parent.getResources());

        emptyLeft = parent.createDisplay(
                10853, 0, parent.getResources());
        emptyMiddle = parent.createDisplay(
                10854, 0, parent.getResources());
        emptyRight = parent.createDisplay(
                10855, 0, parent.getResources());
    }

    private void drawBar(Display2 left, Display2 middle,
            Display2 right, Graphics g, int x, int y, int barSize,
            boolean last)
    {
        // The x and y arguments are replaced with 0, so every bar starts at the origin of the
        // current clip.
        x = 0;
        y = 0;
        int i = 0;

        // left side.
        g.drawImage(left, x, y, 20);

        // middle section.
        for (i = left.getWidth() + x; i < barSize
                - right.getWidth(); i = i
                + middle.getWidth())
        {
            // Middle tiles start after the left piece and repeat while the start is below barSize
            // minus the right piece. With barSize 100, left and right 6 and middle 10, tiles start
            // at 6, 16 and so on up to 86.
            g.drawImage(middle, i, y, 20);
        }

        // right side, anchored at the end of the bar
        if (last)
        {
            // The filled bar passes last only at value 100, so a partial fill ends in a middle
            // tile cut off by the clip.
            g.drawImage(right, barSize, y, 24);
        }
    }

    @Override
    public final void onShow(Graphics g, Component target)
    {
        // Store original clip color
        int oldColor = g.getColor();
        TextRenderer font = g.getTextRenderer();
        Slider progressBar = (Slider) target;

        // allBarPixels is the full width, so the empty bar always spans the whole component.
        int allBarPixels = progressBar.getScrollOffset();
        int filledBarPixels = 0;

        // draw empty bar
        g.setFont(target.getBorder());
        g.clipRect(0, 0, target.getScrollOffset(), target.getZoom());
        drawBar(emptyLeft, emptyMiddle, emptyRight, g, 0, 0, allBarPixels,
                true);
        g.resetClip();

        // draw label
        int value = progressBar.getValue();
        String percent = value + "%";
        // The label is centred with the font set just above. A width of 200 and a text width of 40
        // give prgX 80. The vertical position uses only the descent. Both values are clamped to 0
        // when the text is larger than the bar.
        int prgX = (target.getScrollOffset() - g.getTextRenderer()
                .stringWidth(percent)) / 2;
        int prgY = (target.getZoom() - g.getTextRenderer()
                .getDescent()) / 2;

        prgX = prgX < 0 ? 0 : prgX;
        prgY = prgY < 0 ? 0 : prgY;

        // draw full bar
        filledBarPixels =
                (progressBar.getValue() * target.getScrollOffset()) / 100;
        g.clipRect(0, 0, filledBarPixels, target.getZoom());
        drawBar(fillLeft, fillMiddle, fillRight, g, 0, 0, filledBarPixels,
                value == 100);

        // draw text
        g.setColor(target.getPreferredWidth(true));
        // The fill clip is reset before drawString, so the label is not cut at the fill edge.
        g.resetClip();
        g.drawString(percent, prgX, prgY, 20);

        g.setColor(oldColor);
        g.setFont(font);
    }

    // sets the bounds and the height from the bar image plus padding
    @Override
    public final void onHide(Component target)
    {

        int y = 25;
        int x = 20;

        // fillLeft must have loaded, because its height is read right after this call.
        target.setBounds(x, y, 0, 0);

        target.setX(target.getX() + target.getY()
                + fillLeft.getHeight());
    }

    @Override
    public final void onUpdate(Component component)
    {
        // The font (font 4) and text colours that onShow draws the percentage with.
        component.setFont(parent.createFont(4));
        component.setLocationAt(0xff000000,
                0xff000000);
    }
}
