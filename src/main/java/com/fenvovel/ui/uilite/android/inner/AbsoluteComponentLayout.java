/*
 * Hosts a Container's views in an AbsoluteLayout whose own layout parameters come from that
 * container, and paints the container through its look-and-feel. setContent must be called before
 * createLayoutParams or onDraw, since it fills the four size and offset fields those read; before
 * it, painter is null and onDraw only runs the base drawing. refresh calls invalidate directly, so
 * it has to run on the UI thread.
 */
package com.fenvovel.ui.uilite.android.inner;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;

import com.fenvovel.framework.ui.Graphics;
import com.fenvovel.framework.uilite.Component;
import com.fenvovel.framework.uilite.Container;
import com.fenvovel.framework.uilite.LayoutManager;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.framework.uilite.android.LayoutComponent;
import com.fenvovel.framework.uilite.android.ScreenHelper;
import com.fenvovel.framework.uilite.lnf.LookAndFeel;

public final class AbsoluteComponentLayout extends AbsoluteLayout implements LayoutComponent {


    public AbsoluteComponentLayout(Context context, LayoutManager lm, Toolkit factory) {



        super(context);



        this.factory = factory;


    }


    public final void setContent(Container c) {


        component = c;


        painter = c.getLookAndFeel();



        // These defaults stand unless the container's getHeight and getWidth give a usable value:
        // anything from 1 to 2147483645, or Integer.MAX_VALUE for the screen size.
        offsetX = -1;
        offsetY = -2;


        contentWidth = c.getOrientation();


        contentHeight = c.getMode();


        int orientation = c.getHeight();


        int mode = c.getWidth();


        if (orientation == Integer.MAX_VALUE) {


            offsetX = ScreenHelper.getInstance().getScreenWidth();


        } else if ((orientation > 0) && (orientation != 2147483646)) {


            offsetX = orientation;


        }


        if (mode == Integer.MAX_VALUE) {


            // Example: a screen height of 800 with a ScreenHelper layoutMode of 50 gives offsetY
            // 750, while a container value of 0 or 2147483646 keeps -2.
            offsetY =



                ((ScreenHelper.getInstance().getScreenHeight()) - 


                 (ScreenHelper.getInstance().layoutMode));



        } else if ((mode > 0) && (mode != 2147483646)) {


            offsetY = mode;


        }


    }


    public final ViewGroup.LayoutParams createLayoutParams() {


        // AbsoluteLayout.LayoutParams takes these as width, height, x and y, in that order.
        return new LayoutParams(contentWidth, contentHeight, offsetX, offsetY);


    }


    public final View getPrimaryView() {


        return this;


    }


    public final View getSecondaryView() {


        return this;


    }


    public final void refresh() {


        invalidate();


    }


    public final Container getContent() {


        // Only setContent writes component, and always with a Container, so the cast holds; before
        // setContent this returns null.
        return (Container) component;


    }


    protected final void onDraw(Canvas canvas) {


        if (painter != null) {


            Graphics g = factory.createGraphics(getWidth(), getHeight());


            g.setTarget(canvas);


            painter.onShow(g, component);


        }



        super.onDraw(canvas);


    }


    protected final void onLayout(boolean changed, int left, int top,


                                  int right,


                                  int bottom) {


        final int count = getChildCount();



        for (int i = 0; i < count; i++) {


            final View child = getChildAt(i);


            if (child.getVisibility() != GONE) {


                // children are centered inside this layout
                int tmpcl = (getMeasuredWidth() - child.getMeasuredWidth()) >> 1;


                // Halving with a shift rounds toward negative infinity, so a child 120 wide in a
                // 100-wide layout gets left -10, while a 100-wide child in 320 gets left 110 and
                // right 210.
                int tmpct = (getMeasuredHeight() - child.getMeasuredHeight()) >> 1;


                child.layout(tmpcl, tmpct, tmpcl + child.getMeasuredWidth(),


                             tmpct +



                             child.getMeasuredHeight());


            }


        }


    }



    private int contentHeight;

    private int contentWidth;
    private int offsetY;
    private int offsetX;

    private Component component;

    private Toolkit factory;

    private LookAndFeel painter;



}
