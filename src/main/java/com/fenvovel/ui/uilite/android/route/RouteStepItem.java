/*
 * Renders one route step as a three-column row: step icon, main text with an optional indicator,
 * and trailing text. updateLayout sizes the columns from the screen width. It runs at construction
 * and at the start of each paint, but does work only after the width changes. The third column is
 * as wide as a sample distance string plus padding, and the middle column takes what is left.
 */
package com.fenvovel.ui.uilite.android.route;

import android.content.Context;

import com.fenvovel.framework.ui.Display2;
import com.fenvovel.framework.ui.Graphics;
import com.fenvovel.framework.ui.TextRenderer;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.ui.uilite.ScreenHolder;

/**
 * Render a single route step item
 */
public final class RouteStepItem extends RouteListItem {
    private Display2 icon;
    private String mainText;
    private String trailingText;
    /**
     * Set from the constructor's size argument; it decides whether indicator image 266 is drawn.
     */
    private boolean showsIcon;
    /**
     * Screen width last used by updateLayout; it starts at 0, so the first call computes.
     */
    private int cachedWidth;

    public RouteStepItem(int id, int order, String trailingText, String mainText, Display2 image,
            boolean size, Context context, Toolkit tk) {
        super(id, order, context, tk);
        setImages(
                tk.createDisplay(3, 0, tk.getResources()),
                tk.createDisplay(4, 0, tk.getResources()));

        this.trailingText = trailingText == null ? "" : trailingText;
        this.icon = image;
        this.mainText = mainText == null ? "" : mainText;
        showsIcon = size;
        updateLayout();
        // text anchors of the three columns
        if (null != alignments) {
            // paint reads three anchors, so a differently sized array is replaced; a null array is
            // left as it is.
            if (alignments.length != 3) {
                alignments = new int[3];
            }
            alignments[0] = 3;
            alignments[1] = 6;
            alignments[2] = 3;
        }
    }

    @Override
    public final void paint(Graphics g) {

        TextRenderer previous = g.getTextRenderer();
        int color = g.getColor();
        // Called on each paint so a screen-width change takes effect before drawing.
        updateLayout();
        if (null != icon && null != icon.getCanvas()) {
            g.drawImage(icon, widths[0] / 2, getItemHeight() / 2, alignments[0]);
        }

        Display2 indicator = null;
        if (showsIcon) {
            indicator = resourceLoader.createDisplay(266, 0,
                    resourceLoader.getResources());
        }

        drawDivider(g, widths[0], 0, widths[0], getItemHeight());

        TextRenderer textRenderer = resourceLoader.createRenderer(5);
        g.setFont(textRenderer);

        g.setColor(getTextColor(isSelected()));
        // The text budget is the middle column minus 4, minus the indicator width plus 4 when
        // shown; a 342 px column and a 20 px indicator leave 314.
        g.drawString(ScreenHolder.getScreen().ellipsize(mainText, widths[1] - 4
                - (indicator == null ? 0 : indicator.getWidth() + 4), textRenderer, false),
                widths[0] + 4, getItemHeight() / 2, alignments[1]);

        if (null != indicator) {
            g.drawImage(indicator, widths[0] + widths[1] - indicator.getWidth() - 4,
                    (getItemHeight() - indicator.getHeight()) / 2, 20);
        }

        TextRenderer trailingRenderer = resourceLoader.createRenderer(5);
        g.setFont(trailingRenderer);
        String text = ScreenHolder.getScreen().ellipsize(trailingText, widths[2] - 4,
                trailingRenderer, false);

        // Second divider, between the middle and trailing columns.
        drawDivider(g, widths[0] + widths[1], 0, widths[0] + widths[1], getItemHeight());
        // Trailing text is cut to its column minus 4 and placed at the column's center.
        g.drawString(text, widths[0] + widths[1] + widths[2] / 2, getItemHeight() / 2,
                alignments[2]);

        g.setFont(previous);
        g.setColor(color);
    }

    @Override
    protected final void updateLayout() {
        int screenWidth = ScreenHolder.getScreen().getWidth();
        if (cachedWidth == screenWidth) {
            // no refresh
            return;
        }
        cachedWidth = screenWidth;

        // update layout
        if (null != widths) {
            // A new array starts at 0, so widths[0] becomes the icon width plus 16; a 32 px icon
            // gives 48.
            if (widths.length != 3) {
                widths = new int[3];
            }

            widths[0] = Math.max(icon.getWidth() + 16, widths[0]);
            int eachWidth = cachedWidth;
            // Sized to the sample string plus 15 px.
            widths[2] = resourceLoader.createRenderer(5).stringWidth(
                    "000.0 " + resourceLoader.getResources().getString(801))
                    + 15;
            // The middle column takes the rest: 480 - 48 - 90 gives 342.
            widths[1] = eachWidth - widths[0] - widths[2];
        }

    }

}
