package com.fenvovel.ui.uilite.route;

import com.fenvovel.framework.ui.Display2;
import com.fenvovel.framework.uilite.Component;
import com.fenvovel.framework.uilite.Toolkit;

public interface RouteFactory {
    /**
     * Create a route list with the given values.
     * @return RouteSegmentList
     */
    public RouteSegmentList createRouteList(int labelID, Toolkit toolkit, String[] values);
    
    /**
     * Create a route list item.
     */
    public RouteItem createRouteItem(int id, String title, String content, Display2 image, Toolkit toolkit, boolean isMain);
    
    /**
     * Create a detailed route item.
     */
    public RouteItem createDetailedRouteItem(int id, String title, String column1, String column2, int column3, Component lnf, boolean reserveTitleSpace, Toolkit toolkit, boolean isMain);
}
