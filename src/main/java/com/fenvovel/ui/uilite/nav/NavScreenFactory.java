/*
 * Declares the factory for the navigation screens. It returns a route screen as a plain container,
 * navigation and turn screens as NavigationScreen, and a guide screen as NavDialog. Each is built
 * from a resource id or bitmasks, plus the toolkit and resources. createNavControl adds no screen
 * of its own.
 */
package com.fenvovel.ui.uilite.nav;

import com.fenvovel.framework.res.ResourceStore;
import com.fenvovel.framework.res.StringResource;
import com.fenvovel.framework.stops.Stop;
import com.fenvovel.framework.ui.MapView;
import com.fenvovel.framework.uilite.Container;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.ui.uilite.MapViewScreen;

public interface NavScreenFactory extends NavControlFactory {
    public Container createRouteScreen(int PM_roadTypeBitmask, int  PM_pathModeBitmask, 
            Stop  PM_origin, Stop  PM_destination, String  PM_calculatedRouteTitle, 
            Toolkit  PM_Toolkit, ResourceStore  PM_resourceStore, MapViewScreen  PM_MapViewScreen);

    public NavigationScreen createNavScreen(int  PM_resourceIDs, int PM_pixelWidth, 
            MapView mapView, Toolkit PM_toolkit, 
            StringResource PM_strings, ResourceStore PM_resourceStore);

    NavigationScreen createTurnScreen(int PM_resourceID, Toolkit PM_Toolkit, StringResource PM_stringResource);

    NavDialog createGuideScreen(int PM_resourceID, MapViewScreen PM_MapViewScreen, Toolkit PM_Toolkit);

    /**
     * The route summary's map container: the guide screen built around the map view.
     */
    default NavControl createNavControl(int id, MapViewScreen mapView, Toolkit toolkit) {
        // NavDialog extends NavControl, so the guide screen is returned unchanged as the control.
        return createGuideScreen(id, mapView, toolkit);
    }
}
