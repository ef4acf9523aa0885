/*
 * A singleton factory that builds the Android navigation views behind the NavScreenFactory
 * interface, each with component id 0 and the context held by AndroidDataManager. Route screens
 * become a NavigationView, nav screens a NavMapContainer, turn screens a NavContainerView and
 * guide screens a NavContainerView2 wrapping the given pager.
 */
package com.fenvovel.ui.uilite.android.nav;

import com.fenvovel.app.android.AndroidDataManager;
import com.fenvovel.framework.res.ResourceStore;
import com.fenvovel.framework.res.StringResource;
import com.fenvovel.framework.stops.Stop;
import com.fenvovel.framework.ui.MapView;
import com.fenvovel.framework.uilite.Container;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.ui.uilite.MapViewScreen;
import com.fenvovel.ui.uilite.NavigationView;
import com.fenvovel.ui.uilite.nav.NavDialog;
import com.fenvovel.ui.uilite.nav.NavScreenFactory;
import com.fenvovel.ui.uilite.nav.NavigationScreen;

public final class NavViewFactory implements
                                     NavScreenFactory {
    /**
     * Created when the class loads, so getInstance needs no locking and returns this one object.
     */
    private static NavViewFactory instance = new NavViewFactory();

    private NavViewFactory() {
    }

    public static NavViewFactory getInstance() {
        return instance;
    }

    @Override
    public final Container createRouteScreen(int screenId, int timeout,
            Stop origin, Stop destination, String startAddress,
            Toolkit resourceLoader, ResourceStore resources,
            MapViewScreen pager) {
        // Passes the fixed id 16101 and null as the third argument, followed by the destination,
        // start address, context, toolkit, resources and pager; screenId and timeout are not
        // passed on.
        return new NavigationView(0,
                16101, null,
                destination, startAddress, AndroidDataManager.getInstance()
                        .context, resourceLoader, resources, pager);
    }

    @Override
    public final NavigationScreen createNavScreen(int screenId,
            int timeout, MapView mapView, Toolkit resourceLoader,
            StringResource resources, ResourceStore strings) {
        // Passes the fixed id 17125; the StringResource goes before the context, and the
        // ResourceStore comes last.
        return new NavMapContainer(0,
                17125, mapView,
                resources, AndroidDataManager
                        .getInstance().context, resourceLoader, strings);
    }

    @Override
    public final NavigationScreen createTurnScreen(int screenId,
            Toolkit resourceLoader, StringResource resources) {
        // A turn screen takes only the string resources, the context and the toolkit.
        return new NavContainerView(0, resources, AndroidDataManager.getInstance()
                .context, resourceLoader);
    }

    @Override
    public final NavDialog createGuideScreen(int timeout, MapViewScreen pager,
            Toolkit resourceLoader) {
        // The guide screen wraps the caller's pager, which its constructor moves to the top layer.
        return new NavContainerView2(0, pager, AndroidDataManager.getInstance()
                .context, resourceLoader);
    }
}
