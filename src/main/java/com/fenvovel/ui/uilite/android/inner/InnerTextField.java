package com.fenvovel.ui.uilite.android.inner;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.fenvovel.framework.ui.Display2;
import com.fenvovel.framework.uilite.ChildListener;
import com.fenvovel.framework.uilite.Component;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.framework.uilite.android.ScreenHelper;
import com.fenvovel.ui.uilite.android.TextField;
import com.fenvovel.ui.uilite.inner.TextFieldView;

/**
 * Text field view that ignores clicks close to a touch, forwards attach and detach to the field's
 * listener, and keeps its minimum height at least the font height plus 2.
 */
public class InnerTextField extends TextFieldView {
    private Display2 textMetrics = null;
    private long lastClickTime;
    TextField element;

    public InnerTextField(Context context, Component component,
        Toolkit renderer) {
        super(context, component, renderer);
        char[] nums =
            new char[] { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9' };
        float scale = ScreenHelper.getInstance().getDensity();
        int min = 0;
        boolean portrait =
            ScreenHelper.getInstance().getScreenHeight() > ScreenHelper
                .getInstance().getScreenWidth();

        // The shorter screen side feeds the scale below. With density 1.0 and a 480 pixel side,
        // the minimum height is 480 / 320 * 40 = 60. Any other density uses density * 40.
        if (portrait) {
            min =
                ScreenHelper.getInstance().getScreenWidth();
        } else {
            min = ScreenHelper.getInstance().getScreenHeight();
        }

        // 40 pixels on a 320 pixel wide screen, scaled
        defaultMinHeight =
            (int) (((scale == 1.0f && min != 320) ? min / 320f : scale)
                * 40f);

        textMetrics =
            renderer.createDisplay(
                10654, 0, renderer.getResources());
        if (defaultMinHeight < textMetrics.getHeight() + 2) {
            defaultMinHeight = textMetrics.getHeight() + 2;
        }
        element = (TextField) component;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The field's binding (Refreshable: onUpdate on attach, onRefresh on detach) is optional.
        if (element != null && element.getBinding() != null) {
            element.getBinding().onUpdate();
        }
    }

    @Override
    public void onClick(View v) {
        // ignore clicks within 500ms of the last touch
        long currTime = System.currentTimeMillis();
        if ((currTime - lastClickTime) > 500) {
            super.onClick(v);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Errors from the detach listener are logged and swallowed, so detaching always completes.
        try {
            if (element.getBinding() != null) {
                element.getBinding().onRefresh();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {

        // Every touch event, not only down, restarts the 500 ms window.
        lastClickTime = System.currentTimeMillis();

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // On touch down, a focusable field reports change code 1 to its form before the
            // default handling runs.
            if (isFocusable()) {
                ChildListener container = element.getForm();
                if (container != null) {
                    container.onChildChanged(element, 1);
                }
            }
        }
        return super.onTouchEvent(event);
    }
}
