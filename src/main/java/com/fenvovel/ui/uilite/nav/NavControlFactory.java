package com.fenvovel.ui.uilite.nav;

import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.ui.uilite.MapViewScreen;

/**
 * Builds the route screen's map container around a map view (a NavScreenFactory implements it).
 */
public interface NavControlFactory {
    public NavControl createNavControl(int id, MapViewScreen mapView, Toolkit toolkit);
}
