/*
 * Vertical container for a FormRowView. It paints the row's background, optional overlay and four
 * edges from the row's config, through a BorderDrawable set as its background. HorizontalBoxView
 * changes config.overlayColor on focus, and the next paint here picks that up.
 */
package com.fenvovel.ui.uilite.android.inner;

import android.content.Context;
import android.graphics.Canvas;

import com.fenvovel.framework.ui.Graphics;
import com.fenvovel.framework.ui.TextRenderer;
import com.fenvovel.framework.uilite.Component;
import com.fenvovel.framework.uilite.LayoutManager;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.framework.uilite.android.ComponentView;
import com.fenvovel.ui.uilite.android.FormRowView;
import com.fenvovel.ui.uilite.inner.LinearContainer;

public final class VerticalBoxView extends LinearContainer implements ComponentView {
    private Toolkit renderer;
    private FormRowView element;

    public VerticalBoxView(Context context, FormRowView component,
        LayoutManager layouter, Toolkit renderer) {
        super(context, layouter, renderer);
        setOrientation(VERTICAL);
        element = component;
        this.renderer = renderer;
        setBackgroundDrawable(new BorderDrawable(this));
    }

    @Override
    public final Component getComponent() {
        return element;
    }

    /**
     * Fills and edges use config.width and config.height rather than the view size, so the painted
     * area follows the row config. The original color and font are put back at the end.
     */
    protected final void drawBackgroundAndBorders(Canvas canvas) {
        final Graphics g = renderer.createGraphics(getWidth(), getHeight());
        g.setTarget(canvas);
        final int oldColor = g.getColor();
        final TextRenderer tr = g.getTextRenderer();
        // A background or overlay color of 0xFFFFFF skips that fill. The overlay is painted over
        // the background only when overlayEnabled is set.
        if (element.config.backgroundColor != 0xFFFFFF) {
            g.setColor(element.config.backgroundColor);
            g.fillRect(0, 0, element.config.width, element.config.height);
        }

        if (element.config.overlayEnabled) {
            if (element.config.overlayColor != 0xFFFFFF) {
                g.setColor(element.config.overlayColor);
                g.fillRect(0, 0, element.config.width, element.config.height);
            }
        }

        // edge style 1 draws no edge
        if (element.config.leftStyle != 1) {
            g.setColor(element.config.leftColor);
            // Edges run along the last pixel column or row, at width - 1 and height - 1, so they
            // stay inside the filled area.
            drawEdge(g, element.config.leftStyle, 0, 0, 0, element.config.height - 1);
        }

        if (element.config.rightStyle != 1) {
            g.setColor(element.config.rightColor);
            drawEdge(g, element.config.rightStyle, element.config.width - 1, 0, element.config.width - 1, element.config.height - 1);
        }

        if (element.config.topStyle != 1) {
            g.setColor(element.config.topColor);
            drawEdge(g, element.config.topStyle, 0, 0, element.config.width - 1, 0);
        }

        if (element.config.bottomStyle != 1) {
            g.setColor(element.config.bottomColor);
            drawEdge(g, element.config.bottomStyle, 0, element.config.height - 1, element.config.width - 1, element.config.height - 1);
        }
        g.setColor(oldColor);
        g.setFont(tr);
    }

    /**
     * Modes 0 and 2 both draw a straight line between the two points; any other mode draws
     * nothing.
     */
    private static void drawEdge(Graphics g, byte mode, int x1, int y1, int x2, int y2) {
        switch (mode) {
        case 0:
            g.drawLine(x1, y1, x2, y2);
            break;
        case 2:
            g.drawLine(x1, y1, x2, y2);
            break;
        default:
            break;
        }
    }
}
