/*
 * Builds the server proxies that the module's ServerProxyFactory interface asks for, plus two
 * static builders. Each create method returns a new concrete proxy, typed as one of the request
 * interfaces. Nearly all come from the impl package; AutoSuggestRequest comes from the UI package.
 * Each builder passes its connection info, comm manager, data factory, listener and other helpers
 * through unchanged and in the same order. The exception is createProfileRequest: its
 * ProfileDataProxy is built once and shared with its aliases until resetProfile clears it. Callers
 * reach the factory through getInstance, which returns the one instance, created eagerly.
 */
package com.fenvovel.serverproxy;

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
import com.fenvovel.serverproxy.impl.BatchProxy;
import com.fenvovel.serverproxy.impl.CommuteAlertProxy;
import com.fenvovel.serverproxy.impl.DsrLoggingProxy;
import com.fenvovel.serverproxy.impl.FeedbackProxy;
import com.fenvovel.serverproxy.impl.LocationSearchProxy;
import com.fenvovel.serverproxy.impl.MissingAudioServerProxy;
import com.fenvovel.serverproxy.impl.NavigationProxy;
import com.fenvovel.serverproxy.impl.PreferenceProxy;
import com.fenvovel.serverproxy.impl.ReverseGeocodingServerProxy;
import com.fenvovel.serverproxy.impl.StartupServerProxy;
import com.fenvovel.serverproxy.impl.StopProxy;
import com.fenvovel.serverproxy.impl.SyncResourceServerProxy;
import com.fenvovel.serverproxy.impl.SyncServiceLocatorServerProxy;
import com.fenvovel.serverproxy.impl.TileProxy;
import com.fenvovel.serverproxy.impl.TrafficIncidentProxy;
import com.fenvovel.serverproxy.impl.TrafficServerProxy;
import com.fenvovel.ui.uilite.KeyValueListener;
import com.fenvovel.ui.uilite.android.AutoSuggestRequest;

public final class ServerProxyFactory
    implements com.fenvovel.module.ServerProxyFactory
{

    /**
     * Private, so the static field below holds the only instance; it is created during class
     * initialization, so getInstance does not return null.
     */
    private ServerProxyFactory()
    {
        profile = null;
    }

    /**
     * Static, so it needs no instance. It builds a new TrafficIncidentProxy on each call, seen
     * only as a ZoomProxy, whose single call is reportTrafficIncident.
     */
    public static ZoomProxy createSession(ConnectionInfo connectioninfo, CommManager commmanager, DataFactory datafactory, GpsProvider gpsprovider, GpsService gpsservice, ServerListener serverlistener)
    {
        return new TrafficIncidentProxy(connectioninfo, commmanager, datafactory, gpsprovider, gpsservice, serverlistener);
    }

    public static ServerProxyFactory getInstance()
    {
        return instance;
    }

    /**
     * Static like createSession. It builds a new FeedbackProxy on each call, seen as a
     * ServerRequestProxy with its two sendFeedback overloads.
     */
    public static ServerRequestProxy createEngine(ConnectionInfo connectioninfo, CommManager commmanager, DataFactory datafactory, ServerListener serverlistener)
    {
        return new FeedbackProxy(connectioninfo, commmanager, datafactory, serverlistener);
    }

    /**
     * Takes the most helpers of any builder, eleven, and returns a new NavigationProxy as a
     * RouteRequestProxy; no instance is reused.
     */
    @Override
    public final RouteRequestProxy createRouteSearch(ConnectionInfo connectioninfo, CommManager commmanager, DataFactory datafactory, GpsService gpsservice, BitOps bitops, ZoomLevels zoomlevels, NavigationTuner navigationtuner, MapController mapcontroller, RouteFactory routefactory, StopsManager stopsmanager, ServerListener serverlistener)
    {
        return new NavigationProxy(connectioninfo, commmanager, datafactory, gpsservice, bitops, zoomlevels, navigationtuner, mapcontroller, routefactory, stopsmanager, serverlistener);
    }

    /**
     * Only this builder takes a ByteSource, which goes to the TileProxy it creates as a
     * RouteListRequest.
     */
    @Override
    public final RouteListRequest createLocationUpdate(ConnectionInfo connectioninfo, CommManager commmanager, DataFactory datafactory, ByteSource bytesource, ServerListener serverlistener)
    {
        return new TileProxy(connectioninfo, commmanager, datafactory, bytesource, serverlistener);
    }

    /**
     * Returns a new TrafficServerProxy as a TrafficRequest, given both GPS helpers, the traffic
     * factory and the resource store.
     */
    @Override
    public final TrafficRequest createTrafficRequest(ConnectionInfo connectioninfo, CommManager commmanager, DataFactory datafactory, GpsProvider gpsprovider, GpsService gpsservice, TrafficFactory trafficfactory, ResourceStore resourcestore, ServerListener serverlistener)
    {
        return new TrafficServerProxy(connectioninfo, commmanager, datafactory, gpsprovider, gpsservice, trafficfactory, resourcestore, serverlistener);
    }

    /**
     * Returns a new LocationSearchProxy, used through LocationProxy's requestLocationSearch and
     * its two result getters.
     */
    @Override
    public final LocationProxy createGpsRequest(ConnectionInfo connectioninfo, CommManager commmanager, DataFactory datafactory, GpsProvider gpsprovider, ServerListener serverlistener)
    {
        return new LocationSearchProxy(connectioninfo, commmanager, datafactory, gpsprovider, serverlistener);
    }

    /**
     * Returns a new CommuteAlertProxy, seen as a TrafficProxy. It gets the stops manager, traffic
     * factory and resource store, but no GPS helper.
     */
    @Override
    public final TrafficProxy createStopsRequest(ConnectionInfo connectioninfo, CommManager commmanager, DataFactory datafactory, StopsManager stopsmanager, TrafficFactory trafficfactory, ResourceStore resourcestore, ServerListener serverlistener)
    {
        return new CommuteAlertProxy(connectioninfo, commmanager, datafactory, stopsmanager, trafficfactory, resourcestore, serverlistener);
    }

    /**
     * Returns a new StopProxy typed as a TripRecorder, built with the address store, address
     * factory, PoiSource and stops manager.
     */
    @Override
    public final TripRecorder createAddressRequest(ConnectionInfo connectioninfo, CommManager commmanager, DataFactory datafactory, AddressStore addressstore, AddressFactory addressfactory, PoiSource poisource, StopsManager stopsmanager, ServerListener serverlistener)
    {
        return new StopProxy(connectioninfo, commmanager, datafactory, addressstore, addressfactory, poisource, stopsmanager, serverlistener);
    }

    /**
     * Returns a new ReverseGeocodingServerProxy typed as a StopsProxy; beyond the common four
     * arguments it needs only the stops manager.
     */
    @Override
    public final StopsProxy createStopListRequest(ConnectionInfo connectioninfo, CommManager commmanager, DataFactory datafactory, StopsManager stopsmanager, ServerListener serverlistener)
    {
        return new ReverseGeocodingServerProxy(connectioninfo, commmanager, datafactory, stopsmanager, serverlistener);
    }

    /**
     * Returns a new SyncResourceServerProxy typed as a TripProxy, built from the common four
     * arguments alone.
     */
    @Override
    public final TripProxy createSessionRequest(ConnectionInfo connectioninfo, CommManager commmanager, DataFactory datafactory, ServerListener serverlistener)
    {
        return new SyncResourceServerProxy(connectioninfo, commmanager, datafactory, serverlistener);
    }

    /**
     * Builds the proxy on the first call only. datafactory is used then and ignored afterwards,
     * and later calls get the same ProfileDataProxy until resetProfile.
     */
    @Override
    public final ProfileDataProxy createProfileRequest(DataFactory datafactory)
    {
        if(profile == null)
            profile = new ProfileDataProxy(datafactory);
        return profile;
    }

    @Override
    public final ResultListProxy createFavoriteRequest(ConnectionInfo connectioninfo, CommManager commmanager, DataFactory datafactory, ServerListener serverlistener)
    {
        return new DsrLoggingProxy(connectioninfo, commmanager, datafactory, serverlistener);
    }

    // The names below are the ones the callers use for createProfileRequest.
    public final ProfileDataProxy getAccessor(DataFactory datafactory)
    {
        return createProfileRequest(datafactory);
    }

    public final ProfileDataProxy buildRequest(DataFactory datafactory)
    {
        return createProfileRequest(datafactory);
    }

    public final void resetProfile()
    {
        // The next createProfileRequest, getAccessor or buildRequest builds a new proxy, which
        // loads the profile again; holders of the old proxy keep it.
        profile = null;
    }

    @Override
    public final ProfileStore createLoginRequest(ConnectionInfo connectioninfo, CommManager commmanager, DataFactory datafactory, ServerListener serverlistener)
    {
        // Returns a new PreferenceProxy typed as a ProfileStore, from the common four arguments.
        return new PreferenceProxy(connectioninfo, commmanager, datafactory, serverlistener);
    }

    @Override
    public final StartupProxy createSyncRequest(ConnectionInfo connectioninfo, CommManager commmanager, DataFactory datafactory, ServerListener serverlistener)
    {
        // Returns a new StartupServerProxy typed as a StartupProxy, whose one call is send(long).
        return new StartupServerProxy(connectioninfo, commmanager, datafactory, serverlistener);
    }

    @Override
    public final OptionProxy createSearchRequest(ConnectionInfo connectioninfo, CommManager commmanager, DataFactory datafactory, ServerListener serverlistener)
    {
        // Returns a new MissingAudioServerProxy typed as an OptionProxy, whose calls include
        // queueAudio and fetchAudio.
        return new MissingAudioServerProxy(connectioninfo, commmanager, datafactory, serverlistener);
    }

    @Override
    public final BatchRequest createBatchRequest(ConnectionInfo connectioninfo, CommManager commmanager, DataFactory datafactory, ServerListener serverlistener)
    {
        // Returns a new BatchProxy typed as a BatchRequest.
        return new BatchProxy(connectioninfo, commmanager, datafactory, serverlistener);
    }

    @Override
    public final StatusProxy createFeedbackRequest(ConnectionInfo connectioninfo, CommManager commmanager, DataFactory datafactory, ServerListener serverlistener)
    {
        // Returns a new SyncServiceLocatorServerProxy typed as a StatusProxy. StatusProxy does not
        // extend ServerRequest, so callers get only sendRequest, setLocator and send.
        return new SyncServiceLocatorServerProxy(connectioninfo, commmanager, datafactory, serverlistener);
    }

    @Override
    public final KeyValueListener createWidgetRequest(ConnectionInfo connectioninfo, CommManager commmanager, DataFactory datafactory, ServerListener serverlistener)
    {
        // Returns a new AutoSuggestRequest from the UI package, handed out as a KeyValueListener.
        return new AutoSuggestRequest(connectioninfo, commmanager, datafactory, serverlistener);
    }

    private static ServerProxyFactory instance = new ServerProxyFactory();
    /**
     * The shared profile proxy, null until the first createProfileRequest and again after
     * resetProfile.
     */
    private ProfileDataProxy profile;

}
