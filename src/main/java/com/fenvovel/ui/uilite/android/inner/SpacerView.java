/*
 * Empty view that draws nothing of its own; only its measured size matters.
 */
package com.fenvovel.ui.uilite.android.inner;

import android.content.Context;
import android.view.View;

import com.fenvovel.framework.uilite.Component;
import com.fenvovel.framework.uilite.android.ComponentView;

/**
 * Empty view sized from the component's getHeight() and getWidth().
 */
public final class SpacerView extends View implements ComponentView {
    private Component element;

    public SpacerView(Context context, Component component) {
        super(context);
        element = component;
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
        // postInvalidate lets refresh run from any thread.
        postInvalidate();
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int ew = element.getHeight();
        int eh = element.getWidth();

        // getHeight() gives the width and getWidth() the height. Any value outside 1 to 2147483645
        // falls back to 2 pixels. Example: 0 gives 2, 40 gives 40, and 2147483646 gives 2.
        int w = ew > 0 && ew < 2147483646 ? ew : 2;
        int h = eh > 0 && eh < 2147483646 ? eh : 2;

        // Integer.MAX_VALUE takes the size offered by the parent
        if (ew == Integer.MAX_VALUE) {
            w = MeasureSpec.getSize(widthMeasureSpec);
        }

        if (eh == Integer.MAX_VALUE) {
            h = MeasureSpec.getSize(heightMeasureSpec);
        }

        setMeasuredDimension(w, h);
    }
}
