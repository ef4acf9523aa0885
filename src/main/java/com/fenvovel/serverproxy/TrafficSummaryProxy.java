package com.fenvovel.serverproxy;

import com.fenvovel.app.BaseApplication;
import com.fenvovel.framework.comm.CommManager;
import com.fenvovel.framework.comm.ConnectionInfo;
import com.fenvovel.framework.gps.GpsProvider;
import com.fenvovel.framework.gps.GpsService;
import com.fenvovel.framework.res.ResourceStore;
import com.fenvovel.framework.serverproxy.ServerListener;
import com.fenvovel.framework.serverproxy.TrafficRequest;

/**
 * The moving map's traffic summary request: the factory's traffic proxy (it sends and parses
 * "Traffic_Summary"), over the app's data factory and traffic factory.
 */
public final class TrafficSummaryProxy {

    private TrafficSummaryProxy() {
    }

    public static TrafficRequest create(ConnectionInfo connection, CommManager comm, ResourceStore resources,
            GpsProvider gpsProvider, GpsService gpsService, ServerListener listener) {
        BaseApplication app = BaseApplication.getInstance();
        return ServerProxyFactory.getInstance().createTrafficRequest(connection, comm, app.getDataFactory(),
                gpsProvider, gpsService, app.getTraffic(), resources, listener);
    }
}
