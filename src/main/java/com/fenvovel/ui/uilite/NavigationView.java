package com.fenvovel.ui.uilite;

import android.content.Context;

import com.fenvovel.framework.res.ResourceStore;
import com.fenvovel.framework.stops.Stop;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.framework.uilite.android.ComponentContainer;
import com.fenvovel.ui.uilite.android.nav.NavRouteInfoPanel;

/**
 * Route screen: the given pager screen with the route summary panel (destination and route label)
 * over it, built as NavContainerView2 builds its guide screen. The event id goes to the panel,
 * which answers a select with an event carrying it.
 */
public final class NavigationView extends ComponentContainer {

    public NavigationView(int id, int eventId, Stop origin, Stop destination, String label,
            Context context, Toolkit toolkit, ResourceStore resources, MapViewScreen pager) {
        super(id, context, toolkit);
        NavRouteInfoPanel panel = new NavRouteInfoPanel(0, eventId, origin, destination, label,
                context, toolkit, resources);
        // The pager gets the highest layer value before it is added as a child.
        pager.setLayer(Integer.MAX_VALUE);
        addChild(pager);
        addChild(panel);
    }
}
