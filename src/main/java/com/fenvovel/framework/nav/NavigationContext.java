/*
 * Gives access to navigation's collaborators, one getter each: config modules, the tuner, GPS
 * service, session and provider, the navigation factory, handset level factory, map controller,
 * zoom levels, route controller, trace logger and bit operations. Code given this context reaches
 * all of them through one object.
 */
package com.fenvovel.framework.nav;

import com.fenvovel.framework.data.BitOps;
import com.fenvovel.framework.gps.GpsProvider;
import com.fenvovel.framework.gps.GpsService;
import com.fenvovel.framework.gps.GpsSession;
import com.fenvovel.framework.handset.LevelFactory;
import com.fenvovel.framework.map.MapController;
import com.fenvovel.framework.map.ZoomLevels;
import com.fenvovel.framework.module.ConfigStore;
import com.fenvovel.framework.route.RouteController;
import com.fenvovel.framework.trace.TraceLogger;

public interface NavigationContext
{
    ConfigStore getModules();
    
    NavigationTuner getTuner();
    
    GpsService getLocation();

    GpsSession getGpsStatus();
    
    NavigationFactory getNavigator();
    
    LevelFactory getHandsetState();
    
    MapController getMapModel();
    
    ZoomLevels getMapRenderer();
    
    RouteController getRouting();
    
    GpsProvider getGpsProvider();

    TraceLogger getTrace();

    BitOps getDataStore();
}
