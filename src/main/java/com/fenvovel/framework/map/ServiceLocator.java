/*
 * Hands out the application's shared services: screen, navigation and traffic factories, the
 * server proxy and server requests, accounts, modules, trace, communication, data store, GPS,
 * cache, routing and preferences. It also answers an online check.
 */
package com.fenvovel.framework.map;

import com.fenvovel.framework.account.Account;
import com.fenvovel.framework.comm.ByteSource;
import com.fenvovel.framework.comm.CommManager;
import com.fenvovel.framework.comm.ConnectionInfo;
import com.fenvovel.framework.data.BitOps;
import com.fenvovel.framework.data.DataFactory;
import com.fenvovel.framework.gps.GpsProvider;
import com.fenvovel.framework.gps.GpsService;
import com.fenvovel.framework.gps.GpsSession;
import com.fenvovel.framework.handset.AdjustableLevel;
import com.fenvovel.framework.module.ConfigStore;
import com.fenvovel.framework.nav.NavigationFactory;
import com.fenvovel.framework.preference.PreferenceSet;
import com.fenvovel.framework.route.RouteController;
import com.fenvovel.framework.serverproxy.LookupStore;
import com.fenvovel.framework.serverproxy.RouteListRequest;
import com.fenvovel.framework.serverproxy.ServerListener;
import com.fenvovel.framework.trace.TraceLogger;
import com.fenvovel.framework.trace.TraceTarget;
import com.fenvovel.framework.traffic.TrafficFactory;
import com.fenvovel.framework.ui.ComponentFactory;

/**
 * Provides access to various application services.
 *
 */
public interface ServiceLocator {
    ComponentFactory getScreen();
    
    NavigationFactory getNavigator();
    
    TrafficFactory getTraffic();
    
    /**
     * Builds a RouteListRequest from the given connection, byte source and listener.
     */
    RouteListRequest createServerRequest(ConnectionInfo info,
                                          ByteSource data, ServerListener callback);
    
    /**
     * Returns a level through the AdjustableLevel interface, so callers see only setLevel and
     * getLevel.
     */
    AdjustableLevel getVolumeLevel();
    
    LookupStore getServerProxy();
    
    /**
     * Three separate getters return an Account; nothing here ties them to one object.
     */
    Account getAccount();
    Account getGuestAccount();
    Account getAccountStore();

    ConfigStore getModules();
    
    TraceLogger getTrace();
    
    CommManager getComm();
    
    BitOps getDataStore();
    
    GpsProvider getGpsProvider();
    
    GpsService getLocation();
    
    GpsSession getGpsStatus();
    
    DataFactory getCache();
    
    RouteController getRouting();

    PreferenceSet getPreferences();
    
    boolean isOnline();
    
    TraceTarget getTraceLog();
}
