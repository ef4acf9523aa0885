package com.fenvovel.module;

import com.fenvovel.framework.address.AddressFactory;
import com.fenvovel.framework.address.AddressStore;
import com.fenvovel.framework.comm.ByteSource;
import com.fenvovel.framework.comm.CommManager;
import com.fenvovel.framework.comm.ConnectionInfo;
import com.fenvovel.framework.data.BitOps;
import com.fenvovel.framework.data.DataFactory;
import com.fenvovel.framework.gps.GpsProvider;
import com.fenvovel.framework.gps.GpsService;
import com.fenvovel.framework.map.MapController;
import com.fenvovel.framework.map.ZoomLevels;
import com.fenvovel.framework.nav.NavigationTuner;
import com.fenvovel.framework.poi.PoiSource;
import com.fenvovel.framework.res.ResourceStore;
import com.fenvovel.framework.route.RouteFactory;
import com.fenvovel.framework.serverproxy.RouteListRequest;
import com.fenvovel.framework.serverproxy.RouteRequestProxy;
import com.fenvovel.framework.serverproxy.ServerListener;
import com.fenvovel.framework.serverproxy.TrafficRequest;
import com.fenvovel.framework.stops.StopsManager;
import com.fenvovel.framework.traffic.TrafficFactory;
import com.fenvovel.serverproxy.LocationProxy;
import com.fenvovel.serverproxy.OptionProxy;
import com.fenvovel.serverproxy.ProfileDataProxy;
import com.fenvovel.serverproxy.ProfileStore;
import com.fenvovel.serverproxy.ResultListProxy;
import com.fenvovel.serverproxy.BatchRequest;
import com.fenvovel.serverproxy.StatusProxy;
import com.fenvovel.serverproxy.StopsProxy;
import com.fenvovel.serverproxy.StartupProxy;
import com.fenvovel.serverproxy.TrafficProxy;
import com.fenvovel.serverproxy.TripProxy;
import com.fenvovel.serverproxy.TripRecorder;
import com.fenvovel.ui.uilite.KeyValueListener;

/**
 * Builds the server request proxies; each method takes what its request needs and hands back the
 * proxy type given in its signature.
 */
public interface ServerProxyFactory {

    /**
     * Needs the most inputs of any method here: GPS, zoom levels, navigation tuning, map control,
     * route building and stops, plus the usual connection, comm manager, data factory and
     * listener.
     */
    RouteRequestProxy createRouteSearch(ConnectionInfo connectionInfo,
            CommManager commManager, DataFactory dataFactory,
            GpsService gpsService, BitOps bitOps, ZoomLevels zoomLevels,
            NavigationTuner navigationTuner, MapController mapController,
            RouteFactory routeFactory, StopsManager stopsManager,
            ServerListener listener);

    /**
     * Create a server request object for location updates.
     * 
     * @param connectionInfo Server connection info
     * @param commManager Communications controller
     * @param dataFactory Data factory
     * @param logProvider Log provider
     * @param listener Request callback
     * 
     * @return Proxy object
     */
    RouteListRequest createLocationUpdate(ConnectionInfo connectionInfo,
            CommManager commManager, DataFactory dataFactory,
            ByteSource logProvider, ServerListener listener);

    /**
     * Create a server request object for traffic information.
     * 
     * @param connectionInfo Server connection info
     * @param commManager Communications controller
     * @param dataFactory Data factory
     * @param gpsProvider GPS data provider
     * @param gpsService GPS service
     * @param trafficFactory Traffic data factory
     * @param resources ResourceStore
     * @param listener Request callback
     * 
     * @return Proxy object
     */
    TrafficRequest createTrafficRequest(ConnectionInfo connectionInfo,
            CommManager commManager, DataFactory dataFactory,
            GpsProvider gpsProvider, GpsService gpsService,
            TrafficFactory trafficFactory, ResourceStore resources,
            ServerListener listener);

    /**
     * Create a server request object for GPS data.
     * 
     * @param connectionInfo Server connection info
     * @param commManager Communications controller
     * @param dataFactory Data factory
     * @param gpsProvider GPS data provider
     * @param listener Request callback
     * 
     * @return Proxy object
     */
    LocationProxy createGpsRequest(ConnectionInfo connectionInfo,
            CommManager commManager, DataFactory dataFactory,
            GpsProvider gpsProvider, ServerListener listener);

    /**
     * Result type is TrafficProxy; besides the usual connection inputs it takes the stops manager,
     * the traffic factory and the resource store.
     */
    TrafficProxy createStopsRequest(ConnectionInfo connectionInfo,
            CommManager commManager, DataFactory dataFactory,
            StopsManager stopsManager, TrafficFactory trafficFactory,
            ResourceStore resources, ServerListener listener);

    /**
     * Takes only the connection info, comm manager, data factory and listener, and returns a
     * TripProxy.
     */
    TripProxy createSessionRequest(ConnectionInfo connectionInfo,
            CommManager commManager, DataFactory dataFactory,
            ServerListener listener);

    /**
     * Takes the stops manager in addition to the usual connection inputs, and returns a
     * StopsProxy.
     */
    StopsProxy createStopListRequest(ConnectionInfo connectionInfo,
            CommManager commManager, DataFactory dataFactory,
            StopsManager stopsManager, ServerListener listener);

    /**
     * Takes the address store and factory, the POI source and the stops manager in addition to the
     * connection inputs; result type is TripRecorder.
     */
    TripRecorder createAddressRequest(ConnectionInfo connectionInfo,
            CommManager commManager, DataFactory dataFactory,
            AddressStore addrStore, AddressFactory addrFactory,
            PoiSource poiSource, StopsManager stopsManager,
            ServerListener listener);

    /**
     * Takes only a data factory, so the returned proxy receives no connection info, comm manager
     * or listener from this call.
     */
    ProfileDataProxy createProfileRequest(DataFactory dataFactory);

    /**
     * Takes only the usual connection inputs and listener; result type is ResultListProxy.
     */
    ResultListProxy createFavoriteRequest(ConnectionInfo connectionInfo,
            CommManager commManager, DataFactory dataFactory,
            ServerListener listener);

    /**
     * Takes only the usual connection inputs and listener; result type is ProfileStore.
     */
    ProfileStore createLoginRequest(ConnectionInfo connectionInfo,
            CommManager commManager, DataFactory dataFactory,
            ServerListener listener);

    /**
     * Create a server request object for data synchronization with the server.
     * 
     * @param connectionInfo Server connection info
     * @param commManager Communications controller
     * @param dataFactory Data factory
     * @param listener Request callback
     * 
     * @return Proxy object
     */
    StartupProxy createSyncRequest(ConnectionInfo connectionInfo,
            CommManager commManager, DataFactory dataFactory,
            ServerListener listener);

    /**
     * Takes only the usual connection inputs and listener; result type is OptionProxy.
     */
    OptionProxy createSearchRequest(ConnectionInfo connectionInfo,
            CommManager commManager, DataFactory dataFactory,
            ServerListener listener);

    /**
     * Takes only the usual connection inputs and listener; result type is RouteListener.
     */
    BatchRequest createBatchRequest(ConnectionInfo connectionInfo,
            CommManager commManager, DataFactory dataFactory,
            ServerListener listener);

    /**
     * Takes only the usual connection inputs and listener; result type is StatusProxy.
     */
    StatusProxy createFeedbackRequest(ConnectionInfo connectionInfo,
            CommManager commManager, DataFactory dataFactory,
            ServerListener serverListener);

	/**
	 * Result type is KeyValueListener, which comes from the UI package rather than the server
	 * proxy package.
	 */
	KeyValueListener createWidgetRequest(ConnectionInfo connectionInfo,
			CommManager commManager, DataFactory dataFactory,
			ServerListener serverListener);

	/** The name the map's address lookup uses for createStopListRequest. */
	default StopsProxy createStopsProxy(ConnectionInfo connectionInfo,
			CommManager commManager, DataFactory dataFactory,
			StopsManager stopsManager, ServerListener listener) {
		return createStopListRequest(connectionInfo, commManager, dataFactory, stopsManager, listener);
	}
}
