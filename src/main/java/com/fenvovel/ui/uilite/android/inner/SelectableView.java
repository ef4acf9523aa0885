/*
 * Measures and draws a ListPanel and turns a touch into a selection on the panel's SliderImpl
 * owner. onMeasure sizes the view from resolved style properties or component values, and falls
 * back to the height of the panel image for the current focus state. onDraw hands a canvas-backed
 * Graphics to the look-and-feel. onTouchEvent maps the touch x coordinate to a slot among the
 * opaque menu items and requests focus.
 */
package com.fenvovel.ui.uilite.android.inner;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import com.fenvovel.framework.ui.Display2;
import com.fenvovel.framework.ui.Graphics;
import com.fenvovel.framework.ui.IntKey;
import com.fenvovel.framework.ui.PropertyBag;
import com.fenvovel.framework.uilite.Component;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.framework.uilite.android.ComponentView;
import com.fenvovel.framework.uilite.impl.SliderImpl;
import com.fenvovel.ui.uilite.android.ListPanel;

/**
 * Focusable view that draws a ListPanel through its look-and-feel. A touch selects an item of the
 * owning SliderImpl by horizontal position.
 */
public final class SelectableView extends View implements ComponentView {
    private Toolkit renderer;
    private ListPanel element;

    public SelectableView(Context context, Component component,
        Toolkit renderer) {
        super(context);
        element = (ListPanel) component;
        this.renderer = renderer;
        // Being focusable lets requestFocus() in onTouchEvent take effect and lets hasFocus()
        // change the image used for measuring.
        setFocusable(true);
    }

    @Override
    public final Component getComponent() {
        return element;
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
        // postInvalidate lets refresh be called from threads other than the UI thread.
        postInvalidate();
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        // Without a look-and-feel nothing is drawn.
        if (element.getLookAndFeel() != null) {
            Graphics g = renderer.createGraphics(
                getWidth(), getHeight());
            g.setTarget(canvas);
            element.getLookAndFeel().onShow(g, element);
        }
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        int w = 0;
        if (widthMode == MeasureSpec.EXACTLY) {
            w = widthSize;
        } else {
            // Width comes from the resolved LOCK_A property when the key exists. getHeight() is
            // used only when no key is found, so a key whose bag is null leaves the width at 0.
            IntKey intkey = element.getStyle(Component.LOCK_A);
            if (intkey != null) {
                PropertyBag pb =
                    intkey.handler
                        .getProperties(intkey);
                if (pb != null) {
                    w =
                        ((Integer) pb.get(Component.LOCK_A))
                            .intValue();
                }
            } else if (element.getHeight() != Integer.MAX_VALUE
                && element.getHeight() != 2147483646 && element.getHeight() > 0) {
                w = element.getHeight();
            }
        }

        // AT_MOST caps the width at the spec size; UNSPECIFIED leaves the computed width uncapped.
        if (widthMode == MeasureSpec.AT_MOST && w > widthSize) {
            w = widthSize;
        }

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int h = 0;
        if (heightMode == MeasureSpec.EXACTLY) {
            h = heightSize;
        } else {
            // Height mirrors the width logic, with LOCK_B and the component's getWidth(); here the
            // AT_MOST cap sits inside the non-EXACTLY branch.
            IntKey intkey = element.getStyle(Component.LOCK_B);

            if (intkey != null) {
                PropertyBag pb =
                    intkey.handler
                        .getProperties(intkey);

                if (pb != null) {
                    h =
                        ((Integer) pb.get(Component.LOCK_B))
                            .intValue();
                }
            } else if (element.getWidth() != Integer.MAX_VALUE
                && element.getWidth() != 2147483646 && element.getWidth() > 0) {
                h = element.getWidth();
            }

            if (heightMode == MeasureSpec.AT_MOST && h > heightSize) {
                h = heightSize;
            }

        }

        // fall back to the font height
        if (h == 0) {
            // The image depends on the focus state, so the focused and unfocused panel can measure
            // to different heights.
            Display2 font = element.getImage(hasFocus());
            if (font != null) {
                h = font.getHeight();
            }
        }

        setMeasuredDimension(w, h);
    }

    @Override
    public final boolean onTouchEvent(final MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            SliderImpl parent = element.owner;
            int count = parent.getItemCount();
            int fontWidth = renderer.createDisplay(
                11368, 0, renderer.getResources())
                .getWidth();
            int x = (int) event.getX();
            // each visible item takes a font width plus 5 pixels
            int sliderTap = x / (fontWidth + 5);
            // Slots are counted only over opaque items, so the tapped slot picks the nth opaque
            // item. Example: a display width of 15 gives 20-pixel slots, so x = 45 is slot 2. If
            // item 1 is not opaque, items 0, 2 and 3 take slots 0, 1 and 2, and item 3 is
            // selected. A tap past the last opaque item selects nothing.
            int index = 0;
            for (int i = 0; i < count; i++) {
                if (parent.getMenuItem(i).isOpaque()) {
                    if (sliderTap == index++) {
                        parent.setSelectedIndex(i);
                        break;
                    }
                }
            }
            // Focus is requested on each ACTION_DOWN, whether or not an item was selected, and the
            // event still reaches View's own handling.
            requestFocus();
        }
        return super.onTouchEvent(event);
    }
}
