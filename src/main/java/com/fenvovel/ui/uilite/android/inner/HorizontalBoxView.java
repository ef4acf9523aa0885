/*
 * Horizontal row container for a FormTableView. A HorizontalBorderDrawable set as its background
 * calls drawContent, so the focus state is painted behind the child views. Every focus change
 * invalidates the view. drawContent draws firstPanel while unfocused. For fixed-width tables it
 * also draws secondPanel or a filled rectangle while focused, and updates each child row's overlay
 * color and the table's location.
 */
package com.fenvovel.ui.uilite.android.inner;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

import com.fenvovel.framework.ui.Graphics;
import com.fenvovel.framework.ui.TextRenderer;
import com.fenvovel.framework.uilite.Component;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.framework.uilite.android.ComponentView;
import com.fenvovel.ui.uilite.android.FormRowView;
import com.fenvovel.ui.uilite.android.FormTableView;

public final class HorizontalBoxView extends LinearLayout implements View.OnFocusChangeListener, ComponentView {
    private Toolkit renderer;
    private FormTableView element;

    public HorizontalBoxView(Context context, FormTableView component,
        Toolkit renderer) {
        super(context);
        setOrientation(HORIZONTAL);
        setOnFocusChangeListener(this);
        element = component;
        this.renderer = renderer;
        setBackgroundDrawable(new HorizontalBorderDrawable(this));
    }

    @Override
    public final Component getComponent() {
        return element;
    }

    /**
     * Runs on each background paint from HorizontalBorderDrawable. It puts back the Graphics color
     * and font it started with, so the drawing that follows starts from the original state.
     */
    protected final void drawContent(Canvas canvas) {
        final Graphics g = renderer.createGraphics(getWidth(), getHeight());
        g.setTarget(canvas);

        final int oldColor = g.getColor();
        final TextRenderer tr = g.getTextRenderer();
        final int childCount = getChildCount();

        if (element.firstPanel != null) {
            if (!isFocused()) {
                // firstPanel is drawn at 0,0 only while the box does not have focus.
                g.drawImage(element.firstPanel, 0, 0, 20);
            }
        }

        if (element.fixedWidth) {
            for (int i = 0; i < childCount; i++) {
                View v = getChildAt(i);
                if (v instanceof VerticalBoxView) {
                    FormRowView row = (FormRowView) (((VerticalBoxView) v)
                        .getComponent());
                    // For each child row with overlay enabled, the table location is set to -1, -1
                    // while focused and to Color.BLACK, Color.BLACK otherwise.
                    if (row.config.overlayEnabled) {
                        if (isFocused()) {
                            element.setLocationAt(-1, -1);
                        } else {
                            element.setLocationAt(
                                Color.BLACK, Color.BLACK);
                        }
                    }

                }
            }

            // without a focus image the focused row is highlighted in yellow
            if (element.secondPanel == null) {
                for (int i = 0; i < childCount; i++) {
                    View v = getChildAt(i);
                    if (v instanceof VerticalBoxView) {
                        FormRowView row = (FormRowView) (((VerticalBoxView) v)
                            .getComponent());
                        // While focused, each child row's overlay color becomes -256 and the whole
                        // box is filled with it. Unfocused, the overlay goes back to the row's
                        // background color, which VerticalBoxView then paints.
                        if (isFocused()) {
                            row.config.overlayColor = -256;
                            int oldClr = g.getColor();
                            g.setColor(-256);
                            g.fillRect(
                                0, 0, getWidth(), getHeight());
                            g.setColor(oldClr);
                        } else {
                            row.config.overlayColor =
                                row.config.backgroundColor;
                        }
                    }
                }
            } else {
                // With a focus image, secondPanel is drawn instead of the fill, and the rows'
                // overlay colors are left as they are.
                if (isFocused()) {
                    g.drawImage(element.secondPanel, 0, 0, 20);
                }
            }
        }
        g.setColor(oldColor);
        g.setFont(tr);
    }

    @Override
    public final View getPrimaryView() {
        return this;
    }

    @Override
    public final View getSecondaryView() {
        return this;
    }

    @Override
    public final void refresh() {
        invalidate();
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        this.invalidate();
    }
}
