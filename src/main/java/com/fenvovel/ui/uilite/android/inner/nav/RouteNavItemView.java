/*
 * Shows a navigation item that reports itself to a route list while its click is dispatched, and
 * that shows its highlighted image while a finger is down. A click sets this component as the
 * selected item of routeListener when that is a RouteListView, forwards the DPAD_CENTER key-up,
 * then clears the selection with null. Touch events update the pressed flag and repaint on each
 * event, without taking focus as the base class does.
 */
package com.fenvovel.ui.uilite.android.inner.nav;

import android.content.Context;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.fenvovel.framework.ui.Display2;
import com.fenvovel.framework.ui.Graphics;
import com.fenvovel.framework.uilite.Component;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.framework.uilite.android.ComponentView;
import com.fenvovel.ui.uilite.KeyEventHandler;
import com.fenvovel.ui.uilite.android.route.RouteListView;
import com.fenvovel.ui.uilite.route.RouteSegmentList;

public final class RouteNavItemView extends NavItemView {
    /**
     * Only a RouteListView here is ever notified; any other value, or null, turns notification
     * off.
     */
    public RouteSegmentList routeListener;

    public RouteNavItemView(Context context, Component component, Toolkit factory) {
        super(context, component, factory);
    }

    private void notifyRoute(Component c) {
        if (routeListener != null && routeListener instanceof RouteListView) {
            ((RouteListView) routeListener).setSelectedItem(c);
        }
    }

    /**
     * True from ACTION_DOWN until ACTION_UP, ACTION_CANCEL or ACTION_OUTSIDE; read by onDraw.
     */
    private boolean pressed;

    @Override
    public final void onClick(View view) {
        if (clickEnabled) {
            KeyEvent kEvent = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER);
            Component component = null;
            if (view instanceof ComponentView) {
                component = ((ComponentView) view).getComponent();
            }
            // The selection comes from this view's component, not from the clicked view's, and
            // lasts only for the key dispatch.
            notifyRoute(this.getComponent());
            KeyEventHandler.getInstance().onKeyUp(component, KeyEvent.KEYCODE_DPAD_CENTER, kEvent);
            notifyRoute(null);
        }

    }

    @Override
    protected final void onDraw(Canvas canvas) {
        Graphics g = factory.createGraphics(this.getWidth(), this.getHeight());
        g.setTarget(canvas);

        // hasFocus() also counts a focused descendant, and pressed adds the touch state.
        Display2 img = navItem.getImage((this.hasFocus() || pressed));
        if (img != null && img.getCanvas() != null) {
            g.drawImage(img, 0, 0, 20);
        }
        navItem.setListener(g);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            pressed = true;
        } else if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP
                || action == MotionEvent.ACTION_OUTSIDE) {
            pressed = false;
        }
        // Repaints on every touch event, moves included, so the drawn image follows the pressed
        // flag.
        this.postInvalidate();

        boolean b = navItem.handleTouch(event);
        return b ? true : super.onTouchEvent(event);
    }
}
