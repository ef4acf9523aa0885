/*
 * Central access point for services. The static getters return fixed singletons from library
 * factories, while the abstract methods let a platform subclass supply the screen toolkit, data
 * stores, communication, GPS, audio and route and navigation screens. A subclass instance is
 * registered through setInstance and read through getInstance, and instance methods such as the
 * map control rely on it being set first. The map control is built lazily, once, with
 * double-checked locking.
 */
package com.fenvovel.app;

import com.fenvovel.actemplate.ActTemplateFactory;
import com.fenvovel.address.ExtendedAddressFactory;
import com.fenvovel.admetrics.AdMetricsSinkImpl;
import com.fenvovel.cli.AdMetricsSinkCli;
import com.fenvovel.cli.TelemetryRecorderFactory;
import com.fenvovel.contact.ContactCodec;
import com.fenvovel.feature.FeatureMetrics;
import com.fenvovel.framework.account.Account;
import com.fenvovel.framework.address.AddressFactory;
import com.fenvovel.framework.admetrics.AdMetricsSink;
import com.fenvovel.framework.audio.AudioSource;
import com.fenvovel.framework.audio.record.RecordCallback;
import com.fenvovel.framework.cli.CliFactory;
import com.fenvovel.framework.comm.CommFactory;
import com.fenvovel.framework.contact.ContactProvider;
import com.fenvovel.framework.data.DataFactory;
import com.fenvovel.framework.gps.GpsProvider;
import com.fenvovel.framework.gps.GpsSessionFactory;
import com.fenvovel.framework.handset.HandsetFactory;
import com.fenvovel.framework.handset.LevelFactory;
import com.fenvovel.framework.map.MapProvider;
import com.fenvovel.framework.map.Refreshable;
import com.fenvovel.framework.nav.NavigationFactory;
import com.fenvovel.framework.poi.PoiSource;
import com.fenvovel.framework.preference.PreferenceSource;
import com.fenvovel.framework.res.ResourceFactory;
import com.fenvovel.framework.route.RouteFactory;
import com.fenvovel.framework.servicelocator.ServiceLocatorFactory;
import com.fenvovel.framework.stops.StopsManager;
import com.fenvovel.framework.thread.ThreadFactory;
import com.fenvovel.framework.trace.TraceFactory;
import com.fenvovel.framework.traffic.TrafficFactory;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.gps.GpsManagerProvider;
import com.fenvovel.location.LocationProviderFactory;
import com.fenvovel.location.impl.LocationProviderFactoryImpl;
import com.fenvovel.map.decoration.DecorationProvider;
import com.fenvovel.map60.DefaultMapFactory;
import com.fenvovel.map60.NoopListenerHolder;
import com.fenvovel.module.AdMetricsHolder;
import com.fenvovel.module.AppSettings;
import com.fenvovel.nav.NavFactory;
import com.fenvovel.nav.NavMetrics;
import com.fenvovel.poi.PoiFactory;
import com.fenvovel.preference.ProxyPreferenceFactory;
import com.fenvovel.res.ResourceFactoryImpl;
import com.fenvovel.route.SingletonRouteFactory;
import com.fenvovel.sdk.framework.map.MapFactory;
import com.fenvovel.sdk.framework.map.decoration.DecorationFactory;
import com.fenvovel.sdk.impl.map.tn60.MapHolder;
import com.fenvovel.sdk.maitai.MaitaiClient;
import com.fenvovel.serverproxy.ServerProxyFactory;
import com.fenvovel.serverproxy.ServerProxyRegistry;
import com.fenvovel.stops.StopFactory;
import com.fenvovel.thread.ThreadManager;
import com.fenvovel.traffic.TrafficServiceFactory;
import com.fenvovel.ui.uilite.MapViewScreen;
import com.fenvovel.ui.uilite.UiFactory;
import com.fenvovel.ui.uilite.nav.NavScreenFactory;

/**
 * Provides access to service singletons; subclasses supply
 * the platform-specific ones.
 * 
 */
public abstract class AppContext {
	/**
	 * Static and volatile, so the one map view built by any context is shared by all callers, and
	 * the unlocked null check in createMapControl sees a fully published value.
	 */
	private static volatile MapViewScreen mapControl;
		
	protected static AppContext instance = null;
	private Object lock = new Object();

	public static PreferenceSource getPreferences() {
		return ProxyPreferenceFactory.getInstance();
	}

	public static TrafficFactory getTraffic() {
		return TrafficServiceFactory.getInstance();
	}

	public static LocationProviderFactory getLocation() {
		return LocationProviderFactoryImpl.getInstance();
	}

	public static CliFactory getCli() {
		return TelemetryRecorderFactory.getInstance();
	}

	public static DecorationFactory getMapDecoration() {
		return DecorationProvider.getFactory();
	}

	public static MapFactory getMapSdk() {
		return MapHolder.getInstance();
	}

	/**
	 * Returns null when the service locator has no host for the "Map" action; mapControl then
	 * stays null and the next call tries again.
	 */
	private MapViewScreen createMapControl() {
		if (mapControl == null) {
	        synchronized (lock) {
		        if (mapControl != null) {
		        	return mapControl;
		        }
		        // Defaults to 8 and switches to 6 only when the server route flag reads exactly 0;
		        // any other value keeps 8.
		        int mapType = 8;
		        if (ServerProxyRegistry.getInstance().getRoute().getInt("GET_MAP_TILE_FROM_IMAGESERVER_DIRECTLY") == 0) {
		        	mapType = 6;
		        }
		        if (BaseApplication.getInstance().getServiceLocator().createHostByAction("Map") != null) {
		        	// Goes through the registered static instance and requires its screen toolkit
		        	// to be a UiFactory, or the cast throws.
		        	mapControl = ((UiFactory) instance.getScreen()).createMapWidget(mapType, 0);
		        }
	        }
		}
		return mapControl;
	}

	public static AppContext getInstance() {
		return instance;
	}

	/** Makes the tile listeners of the map data sources (createTileListener). */
	public final AppContext getTileListenerFactory() {
		// The context itself serves as the factory, so createTileListener below is the method that
		// map sources call.
		return this;
	}

	/**
	 * The tile cache that a map data source hands the tiles of the given type to, as the map view
	 * sets up its sources: the map tiles (1260) go to the persistent "map_store", the other types
	 * stay in memory.
	 */
	public final com.fenvovel.sdk.framework.map.MapModel createTileListener(com.fenvovel.sdk.api.map.MapEngine engine, int type) {
		return new com.fenvovel.sdk.impl.map.TileDataCache((com.fenvovel.sdk.impl.map.BaseMapView) engine, 3,
				type == 1260 ? "map_store" : null, type != 1260);
	}

	/**
	 * Must run before anything calls getInstance or the instance methods, which otherwise see
	 * null.
	 */
	public static void setInstance(AppContext instance) {
		AppContext.instance = instance;
	}

	public static GpsSessionFactory getGps() {
		return GpsManagerProvider.getInstance();
	}

	public static AdMetricsSink getModuleMetrics() {
		return AdMetricsHolder.getInstance();
	}

	public static NavigationFactory getNav() {
		return NavFactory.getInstance();
	}

	/**
	 * Always returns the shared no-op refreshable rather than a real map.
	 */
	public static Refreshable getMap() {
		return NoopListenerHolder.NOOP;
	}

	public static AdMetricsSink getNavMetrics() {
		return NavMetrics.getInstance();
	}
	
	public static RouteFactory getRoute() {
		return SingletonRouteFactory.getInstance();
	}

	public static Account getAccount() {
		return ActTemplateFactory.getInstance();
	}

	public static StopsManager getStops() {
		return StopFactory.getInstance();
	}

	public static ThreadFactory getThreadPool() {
		return ThreadManager.getInstance();
	}

	public static AddressFactory getAddress() {
		return ExtendedAddressFactory.getInstance();
	}

	public static AdMetricsSink getAdMetricsTracker() {
		return AdMetricsSinkImpl.getInstance();
	}
	
	public static AdMetricsSink getFeatureMetrics() {
		return FeatureMetrics.getInstance();
	}
	
	public static ContactProvider getContacts() {
		return ContactCodec.getInstance();
	}

	public static PoiSource getPoi() {
		return PoiFactory.getInstance();
	}

	public static TraceFactory getTrace() {
		return com.fenvovel.trace.TraceFactory.getInstance();
	}
	
	public static AdMetricsSink getCliMetrics(){
		return AdMetricsSinkCli.getInstance();
	}
	
	public abstract Toolkit getScreen();

	public abstract HandsetFactory getHandsetFactory();

	public abstract RecordCallback getRecorder();
	
	public abstract LevelFactory getLevelFactory();

	public abstract ServiceLocatorFactory getServiceLocator();
	
	/**
	 * Can return null, as createMapControl explains, so callers such as ActionTask must tolerate a
	 * missing map view.
	 */
	public final MapViewScreen getMapControl() {
		return createMapControl();
	}
	
	/**
	 * Returns null by default; only a subclass override supplies a client.
	 */
	public MaitaiClient getMaitaiClient() {
		return null;
	}

	public abstract AudioSource createAudioPlayer(String urlStr);

	public ResourceFactory getResources() {
		return ResourceFactoryImpl.getInstance();
	}

	public abstract DataFactory getDataStore();
	public abstract DataFactory getSecondaryDataStore();

	/**
	 * Reads the endpoint stored under the byte keys (2, 0) of the primary data store, and falls
	 * back to the AppSettings endpoint when that value is null or empty; for example, an empty
	 * stored string yields the settings endpoint.
	 */
	public final AudioSource getDefaultAudioPlayer() {
		String code = ServerProxyFactory.getInstance().getAccessor(getDataStore()).getString((byte)2, (byte)0);
		if (code == null || "".equals(code))
			code = AppSettings.getInstance().endpoint;
		return createAudioPlayer(code);
	}

	public abstract CommFactory getComm();
	
	public abstract GpsProvider getGpsSource();
	
	/**
	 * Not abstract, so subclasses keep the default map factory unless they override it.
	 */
	public MapProvider getMapProvider(){
		return DefaultMapFactory.getInstance();
		
	}
	
	public abstract com.fenvovel.ui.uilite.route.RouteFactory getRouteFactory();

	public abstract NavScreenFactory getNavScreenFactory();
}
