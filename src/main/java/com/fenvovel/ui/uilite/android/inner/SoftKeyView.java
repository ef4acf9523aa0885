/*
 * Focusable, clickable background view that acts as a soft key. Touches track a pressed flag and
 * redraw, and a click is forwarded to the shared KeyEventHandler as a release of the d-pad center
 * key. Gaining focus hides the on-screen keyboard.
 */
package com.fenvovel.ui.uilite.android.inner;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.fenvovel.framework.uilite.Component;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.framework.uilite.android.ComponentView;
import com.fenvovel.ui.uilite.KeyEventHandler;
import com.fenvovel.ui.uilite.inner.BackgroundView;

public final class SoftKeyView extends BackgroundView implements View.OnClickListener, View.OnFocusChangeListener {
    /**
     * True from ACTION_DOWN until an up, cancel or outside event, or a click, clears it.
     */
    public boolean pressed;

    public SoftKeyView(Context context, Component component, Toolkit renderer) {
        super(context, component, renderer);
        setFocusable(true);
        setOnClickListener(this);
        setOnFocusChangeListener(this);
    }

    @Override
    public final void onClick(View v) {
        // a click acts like releasing the d-pad center key
        KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER);
        // The clicked view's component is passed when the view is a ComponentView, and null
        // otherwise.
        KeyEventHandler.getInstance().onKeyUp(((v instanceof ComponentView ? ((ComponentView) v).getComponent() : null)), KeyEvent.KEYCODE_DPAD_CENTER, keyEvent);
        pressed = false;
        refresh();
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            // Any failure while hiding the keyboard is printed and swallowed, so a focus change
            // does not throw from here.
            try {
                imm.hideSoftInputFromWindow(this.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            pressed = true;
        } else if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_OUTSIDE) {
            pressed = false;
        }
        // Each touch event redraws, so a change in the pressed state shows at once.
        refresh();
        return super.onTouchEvent(event);
    }
}
