/*
 * Shows one navigation component as an Android view and passes its input back into the component
 * framework. The constructor casts the component to NavBaseView and registers the view as its own
 * click and focus listener. Clicks become a synthetic DPAD_CENTER key-up sent to the
 * KeyEventHandler singleton, touches go to the component's handleTouch, and gaining focus calls
 * the input method service. Size comes from the component's image for the current focus state, or
 * else from the measure spec, a style property or the component's own dimensions. Painting draws
 * that same focus-dependent image through a Graphics wrapper made by the toolkit.
 */
package com.fenvovel.ui.uilite.android.inner.nav;

import android.content.Context;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.fenvovel.framework.ui.Display2;
import com.fenvovel.framework.ui.Graphics;
import com.fenvovel.framework.ui.InputEvent;
import com.fenvovel.framework.ui.IntKey;
import com.fenvovel.framework.ui.PropertyBag;
import com.fenvovel.framework.uilite.Component;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.framework.uilite.android.ComponentView;
import com.fenvovel.ui.uilite.KeyEventHandler;
import com.fenvovel.ui.uilite.android.nav.NavBaseView;

public class NavItemView extends View implements View.OnClickListener, View.OnFocusChangeListener, ComponentView {
    protected NavBaseView navItem;

    protected Toolkit factory;

    public NavItemView(Context context, Component component, Toolkit factory) {
        super(context);
        // Any component that is not a NavBaseView fails here with a ClassCastException.
        this.navItem = (NavBaseView) component;
        this.factory = factory;

        setOnClickListener(this);
        setOnFocusChangeListener(this);
    }

    @Override
    public final Component getComponent() {
        return navItem;
    }

    /**
     * Gates onClick only; while this is false, touches still reach the component through
     * onTouchEvent.
     */
    protected boolean clickEnabled = true;

    public final void disableClick(boolean disabled) {
        this.clickEnabled = !disabled;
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
        // postInvalidate, unlike invalidate, may be called from a thread other than the UI thread.
        this.postInvalidate();
    }

    @Override
    public void onClick(View view) {
        if (clickEnabled) {
            // The click is replayed as a DPAD_CENTER key-up, so a tap and a hardware center key
            // reach KeyEventHandler by the same call.
            KeyEvent kEvent = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER);
            Component component = null;
            // The view is normally this one, since the listener is registered on itself; a view
            // without a component sends null.
            if (view instanceof ComponentView) {
                component = ((ComponentView) view).getComponent();
            }
            KeyEventHandler.getInstance().onKeyUp(component, KeyEvent.KEYCODE_DPAD_CENTER, kEvent);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A new Graphics wrapper, sized to the view, is made on every draw and pointed at this
        // frame's canvas.
        Graphics g = factory.createGraphics(this.getWidth(), this.getHeight());
        g.setTarget(canvas);

        Display2 img = navItem.getImage(this.isFocused());
        // Images with no backing canvas are skipped rather than drawn.
        if (img != null && img.getCanvas() != null) {
            g.drawImage(img, 0, 0, 20);
        }
        // The Graphics is handed to the component only after the image has been drawn.
        navItem.setListener(g);
    }

    /**
     * Hides the soft keyboard when this view gains focus.
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            final InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            // Any Throwable from the input method service is printed and swallowed, so a focus
            // change never throws.
            try {
                imm.hideSoftInputFromWindow(getWindowToken(), 0x2);
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = 0;
        int h = 0;

        Display2 icon = navItem.getImage(this.isFocused());
        // An image for the current focus state sets the width outright and ignores the measure
        // spec.
        if (icon != null) {
            w = icon.getWidth();
        } else {

            int widthMode = MeasureSpec.getMode(widthMeasureSpec);
            int widthSize = MeasureSpec.getSize(widthMeasureSpec);
            if (widthMode == MeasureSpec.EXACTLY) {
                w = widthSize;
            } else {
                IntKey formatKey = navItem.getStyle(Component.LOCK_A);
                if (formatKey != null) {
                    PropertyBag p = formatKey.handler.getProperties(formatKey);
                    if (p != null) {
                        // The property bag must hold an Integer under LOCK_A, or the unboxing
                        // fails.
                        w = (Integer) p.get(Component.LOCK_A);
                    } else
                        w = widthSize;
                } else {
                    // Without a style, the width falls back on the component's getHeight() when
                    // that is positive and is neither of the two sentinel values; otherwise it
                    // uses the spec size.
                    if (navItem.getHeight() != Integer.MAX_VALUE && navItem.getHeight() != 0x7ffffffe
                            && navItem.getHeight() > 0) {
                        w = navItem.getHeight();
                    } else if (navItem.getHeight() == Integer.MAX_VALUE) {
                        w = widthSize;
                    } else
                        w = widthSize;
                }

                // Example: AT_MOST with 300 and a component value of 480 give w = 480, which is
                // clamped here to 300.
                if (widthMode == MeasureSpec.AT_MOST && w > widthSize) {
                    w = widthSize;
                }
            }
        }

        icon = navItem.getImage(this.isFocused());
        if (icon != null) {
            h = icon.getHeight();
        } else {
            int heightMode = MeasureSpec.getMode(heightMeasureSpec);
            int heightSize = MeasureSpec.getSize(heightMeasureSpec);
            if (heightMode == MeasureSpec.EXACTLY) {
                h = heightSize;
            } else {
                IntKey formatKey = navItem.getStyle(Component.LOCK_B);
                if (formatKey != null) {
                    PropertyBag p = formatKey.handler.getProperties(formatKey);
                    if (p != null) {
                        h = (Integer) p.get(Component.LOCK_B);
                    } else
                        h = heightSize;
                } else {
                    // Unlike the width path, the height falls back to 0, not to the spec size,
                    // when the component's getWidth() is not a usable positive value.
                    if (navItem.getWidth() != Integer.MAX_VALUE && navItem.getWidth() != 0x7ffffffe
                            && navItem.getWidth() > 0) {
                        h = navItem.getWidth();
                    } else
                        h = 0;

                }

                if (heightMode == MeasureSpec.AT_MOST && h > heightSize) {
                    h = heightSize;
                }
            }
        }
        setMeasuredDimension(w, h);

        if (navItem != null) {
            // Each measure pass ends by sending the component an event of type 55 built from its
            // model, after the measured size is set.
            InputEvent e = factory.createEvent(55, 0, 0, navItem.getModel());
            navItem.handleEvent(e);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Taking focus on press makes the next draw use the focused image.
        if (event.getAction() == MotionEvent.ACTION_DOWN)
            this.requestFocus();
        boolean b = navItem.handleTouch(event);
        // A false result from the component lets View's own handling run, which is what fires
        // onClick on a tap.
        return b ? true : super.onTouchEvent(event);
    }

}
