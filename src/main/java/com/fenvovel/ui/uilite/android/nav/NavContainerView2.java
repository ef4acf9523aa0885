/*
 * Hosts a map pager screen and a NavPagerBar as child components, with the pager raised to the top
 * layer. showMessage copies its arguments into the bar's fields and repaints the bar. Events of
 * type 52 go to both children and are always reported handled, while other events get the
 * container's default handling. After revalidate drops both references, showMessage and type 52
 * events skip the missing children.
 */
package com.fenvovel.ui.uilite.android.nav;

import android.content.Context;

import com.fenvovel.framework.ui.Display2;
import com.fenvovel.framework.ui.InputEvent;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.framework.uilite.android.ComponentContainer;
import com.fenvovel.ui.uilite.MapViewScreen;
import com.fenvovel.ui.uilite.nav.NavDialog;

public final class NavContainerView2 extends
                                    ComponentContainer implements
                                                             NavDialog {

    private MapViewScreen pager;
    private NavPagerBar  pagerBar;

    public NavContainerView2(int id, MapViewScreen mPager, Context context,
            Toolkit toolkit) {
        super(id, context, toolkit);
        // Both bar images are the same display, created from id 10802.
        pagerBar = new NavPagerBar(0, context, toolkit);
        Display2 image = toolkit.createDisplay(10802, 0, toolkit
                .getResources());
        pagerBar.setImages(image, image);

        pager = mPager;
        // Integer.MAX_VALUE gives the pager the highest possible layer value.
        pager.setLayer(Integer.MAX_VALUE);
        addChild(pager);
        addChild(pagerBar);
    }

    @Override
    public final void refresh() {
    }

    @Override
    public final void showMessage(int type, int animation, String message,
            String additionalText, String timer) {
        if (pagerBar != null) {
            // Mapping: type becomes the page count and animation the page index, while message
            // fills the secondary text and additionalText the primary text.
            pagerBar.count = type;
            pagerBar.index = animation;
            pagerBar.secondaryText = message;
            pagerBar.primaryText = additionalText;
            pagerBar.tertiaryText = timer;

            pagerBar.invalidateAll();
        }
    }

    @Override
    public final boolean handleEvent(InputEvent gevent) {
        boolean handled;

        if (gevent.getType() == 52) {
            if (pagerBar != null) {
                pagerBar.handleEvent(gevent);
            }
            if (pager != null) {
                pager.handleEvent(gevent);
            }
            handled = true;
        } else {
            handled = super.handleEvent(gevent);
        }
        return handled;
    }

    @Override
    public final void revalidate() {
        super.revalidate();
        // Both references are cleared so later calls fall into the null checks above; the bar is
        // revalidated before its reference is dropped.
        pager = null;
        if (pagerBar != null) {
            pagerBar.revalidate();
            pagerBar = null;
        }
    }
}
