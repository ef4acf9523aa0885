/*
 * TimePicker in 12-hour mode for a component. getHour and getMinute read the text of edit fields
 * found at fixed child positions inside the picker. They fall back to getCurrentHour or
 * getCurrentMinute when a field is empty or a cast at those positions fails.
 */
package com.fenvovel.ui.uilite.android.inner;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TimePicker;

import com.fenvovel.framework.uilite.Component;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.framework.uilite.android.ComponentView;

public final class TimePickerView extends TimePicker implements ComponentView {
    private Component element;

    public Context context;

    public TimePickerView(Context context, Component component,
        Toolkit renderer) {
        super(context);
        this.context = context;

        element = component;
        setIs24HourView(false);
    }

    @Override
    public final Component getComponent() {
        return element;
    }

    public final int getHour() {
        int hour = 0;
        try {
            // The hour field is taken as child 1 of child 0 of child 0. Typed text such as "7"
            // returns 7, and an empty field returns getCurrentHour(). Only ClassCastException is
            // caught, and it falls back to the current hour.
            ViewGroup firstRow = (ViewGroup) getChildAt(0);
            ViewGroup secondRow = (ViewGroup) firstRow.getChildAt(0);
            EditText hourInput = (EditText) secondRow.getChildAt(1);
            if (hourInput.getText().toString().length() != 0) {
                hour =
                    Integer.parseInt(hourInput.getText().toString());
            } else {
                hour = getCurrentHour().intValue();
            }
        } catch (ClassCastException e) {
            hour = getCurrentHour().intValue();
        }
        return hour;
    }

    public final int getMinute() {
        int minute = 0;
        try {
            // Same lookup as getHour, except the minute field sits in child 1 of child 0. Empty
            // text or a failed cast returns getCurrentMinute().
            ViewGroup firstRow = (ViewGroup) getChildAt(0);
            ViewGroup secondRow = (ViewGroup) firstRow.getChildAt(1);
            EditText minuteInput = (EditText) secondRow.getChildAt(1);
            if (minuteInput.getText().toString().length() != 0) {
                minute =
                    Integer.parseInt(minuteInput.getText().toString());
            } else {
                minute = getCurrentMinute().intValue();
            }
        } catch (ClassCastException e) {
            minute = getCurrentMinute().intValue();
        }
        return minute;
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
        postInvalidate();
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
