/*
 * Common base for the navigation views: the constructor wraps each instance in a NavItemView,
 * which getViewWrapper hands out as its view wrapper. Drawing arrives through setListener, which
 * by default forwards the Graphics to paint and which subclasses replace. revalidate drops the
 * wrapper, so getViewWrapper returns null from then on.
 */
package com.fenvovel.ui.uilite.android.nav;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.fenvovel.framework.ui.Display2;
import com.fenvovel.framework.ui.Graphics;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.framework.uilite.android.AndroidComponent;
import com.fenvovel.framework.uilite.android.ViewWrapper;
import com.fenvovel.ui.uilite.android.inner.nav.NavItemView;

public abstract class NavBaseView extends AndroidComponent {
    protected NavItemView navView;

    public NavBaseView(int id, Context context, Toolkit tool) {
        super(id, context, tool);

        navView = new NavItemView(context, this, tool);
    }

    @Override
    public final ViewWrapper getViewWrapper() {
        return navView;
    }

    @Override
    public void setImages(Display2 iconOff, Display2 iconOn) {
        super.setImages(iconOff, iconOn);
        // The size setters run only when iconOn exists and has a canvas; otherwise the superclass
        // still stores the images but the previous size stays.
        if ((iconOn != null) && (iconOn.getCanvas() != null)) {
            setHeight(iconOn.getWidth());
            setX(iconOn.getHeight());
        }
    }

    @Override
    protected final ViewGroup.LayoutParams createLayoutParams() {
        return null;
    }

    public boolean handleTouch(MotionEvent event) {
        return false;
    }

    /**
     * Draws the component into the view's graphics; subclasses paint or override this.
     */
    @Override
    public void setListener(Graphics g) {
        paint(g);
    }

    @Override
    public void revalidate() {
        super.revalidate();
        navView = null;
    }
}
