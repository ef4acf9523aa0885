package com.fenvovel.app;

import java.io.InputStream;

import com.fenvovel.framework.account.Account;
import com.fenvovel.framework.address.AddressStore;
import com.fenvovel.framework.audio.rule.RuleFactory;
import com.fenvovel.framework.cli.CliListener;
import com.fenvovel.framework.gps.GpsService;
import com.fenvovel.framework.gps.GpsSession;
import com.fenvovel.framework.handset.AdjustableLevel;
import com.fenvovel.framework.module.ConfigStore;
import com.fenvovel.framework.nav.TurnAudioBuilder;
import com.fenvovel.framework.preference.PreferenceSet;
import com.fenvovel.framework.route.RouteController;
import com.fenvovel.framework.actemplate.TemplateCatalog;
import com.fenvovel.framework.address.AddressFactory;
import com.fenvovel.framework.audio.AudioHost;
import com.fenvovel.framework.audio.AudioPlayer;
import com.fenvovel.framework.audio.AudioSource;
import com.fenvovel.framework.audio.record.AudioRecorder;
import com.fenvovel.framework.contact.ContactProvider;
import com.fenvovel.framework.data.BitOps;
import com.fenvovel.framework.data.DataFactory;
import com.fenvovel.framework.gps.GpsProvider;
import com.fenvovel.framework.handset.AudioRouter;
import com.fenvovel.framework.handset.CapabilityQuery;
import com.fenvovel.framework.handset.LevelFactory;
import com.fenvovel.framework.handset.PhoneStateHandler;
import com.fenvovel.framework.map.MapFactory;
import com.fenvovel.framework.map.ZoomLevels;
import com.fenvovel.framework.map.MapRenderer;
import com.fenvovel.framework.nav.NavigationFactory;
import com.fenvovel.framework.nav.NavigationTuner;
import com.fenvovel.framework.poi.PoiSource;
import com.fenvovel.framework.res.ResourceStore;
import com.fenvovel.framework.res.StringResource;
import com.fenvovel.framework.ui.ItemList;
import com.fenvovel.framework.ui.MapView;
import com.fenvovel.framework.handset.IdleWatchdog;
import com.fenvovel.framework.handset.SnoozeScheduler;
import com.fenvovel.framework.map.MapController;
import com.fenvovel.framework.nav.NavigationController;
import com.fenvovel.location.LocationProvider;
import com.fenvovel.framework.comm.ByteSource;
import com.fenvovel.framework.comm.ConnectionInfo;
import com.fenvovel.framework.serverproxy.RouteListRequest;
import com.fenvovel.framework.serverproxy.RouteRequestProxy;
import com.fenvovel.framework.serverproxy.ServerListener;
import com.fenvovel.framework.serverproxy.TrafficRequest;
import com.fenvovel.framework.serverproxy.LookupStore;
import com.fenvovel.framework.servicelocator.ServiceLocator;
import com.fenvovel.framework.stat.Stat;
import com.fenvovel.framework.stat.StatContainer;
import com.fenvovel.framework.stops.StopsManager;
import com.fenvovel.framework.thread.TaskScheduler;
import com.fenvovel.framework.trace.TraceLogger;
import com.fenvovel.framework.trace.TraceTarget;
import com.fenvovel.framework.traffic.TrafficFactory;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.module.AppSettings;
import com.fenvovel.module.nav.easydial.EasyDialHost;
import com.fenvovel.navservice.NavServiceApi;
import com.fenvovel.serverproxy.ServerProxyFactory;

/**
 * The application: one shared instance (set by the platform at start) that hands out the
 * services the modules run on. The platform subclass supplies the device-specific parts; the
 * rest comes from the factories that AppContext names.
 */
public abstract class BaseApplication implements AudioHost {
    /**
     * Guards the lazy creation of the shared services, here and in the subclasses.
     */
    public static final Object sLock = new Object();

    protected static BaseApplication sInstance;

    private static volatile ServiceLocator serviceLocator;

    /**
     * Set once the start-up task has run through; the loaders stop early while it is false.
     */
    public volatile boolean initialized;

    /**
     * Set when the start-up is broken off before it is done.
     */
    public volatile boolean startupInterrupted;

    /**
     * Screen width and height in pixels, stored by the controller when the activity starts.
     */
    public int primaryId;
    public int secondaryId;

    protected volatile PhoneStateHandler handsetProvider;
    protected volatile NavServiceApi navService;
    protected volatile AudioRecorder recorder;
    protected AudioPlayer audioController;

    private volatile CapabilityQuery device;
    private volatile TemplateCatalog templates;
    private volatile TraceTarget traceLog;
    private volatile TraceLogger trace;
    private volatile ZoomLevels zoomLevels;
    private volatile NavigationTuner tuner;
    private volatile AddressStore addressStore;
    private volatile PreferenceSet preferenceSet;
    private volatile CliListener commandLine;
    private volatile RuleFactory ruleFactory;
    private volatile TurnAudioBuilder turnAudioBuilder;
    private volatile AudioRouter audioRouter;
    private volatile StringResource strings;
    private volatile StringResource secondaryStrings;
    private volatile AdjustableLevel level;
    private volatile ConfigStore configStore;
    private volatile IdleWatchdog idleWatchdog;
    private volatile SnoozeScheduler snoozeScheduler;
    private volatile LocationProvider locationClient;
    private volatile RouteController routeController;
    private volatile GpsSession gpsSession;
    private volatile MapController mapModel;

    public static BaseApplication getInstance() {
        return sInstance;
    }

    public static void setInstance(BaseApplication instance) {
        sInstance = instance;
    }

    /**
     * The locator that maps action names to server URLs; created on first use over the
     * platform's comm factory.
     */
    public static ServiceLocator getServiceLocator() {
        if (serviceLocator == null) {
            synchronized (sLock) {
                if (serviceLocator == null) {
                    serviceLocator = AppContext.getInstance().getServiceLocator().create(AppContext.getInstance().getComm());
                }
            }
        }
        return serviceLocator;
    }

    /**
     * The core resource store (resource file 0).
     */
    public static ResourceStore getResources() {
        return ResourceManager.getInstance().getResource(0);
    }

    /**
     * True for a maps build (appConfig.dat MD_IS_TN_BUILD).
     */
    public static boolean isTnMaps() {
        return AppSettings.getInstance().ready;
    }

    /**
     * True for a user of a build without the maps product (not isTnMaps).
     */
    public static boolean isUnMapsUser() {
        return !isTnMaps();
    }

    /**
     * True for the lite product: the profile's platform entry (1, 6) is "TMO_lite".
     */
    public static boolean isLiteBuild() {
        BaseApplication app = getInstance();
        return "TMO_lite".equalsIgnoreCase(app.getServerProxyFactory().createProfileRequest(app.getDataFactory())
                .getValue((byte) 1, (byte) 6));
    }

    // ----- supplied by the platform -----

    /** The splash has ended (startup step 5): the platform's start-up-complete hook. */
    public abstract void onStartupComplete();

    public abstract Stat createDeviceStat(StatContainer parent, LookupStore map, String eventId);

    public abstract InputStream openResourceStream(String pathName);

    public abstract String getDeviceId();

    public abstract String getSubscriberId();

    public abstract int getDensityDpi();

    public abstract String getProductName();

    public abstract String getSimSerialNumber();

    public abstract void reopenDatabase();

    public abstract void vibrate();

    public abstract void playEndBeep();

    public abstract void waitForAudioStop();

    public abstract void applyLocale();

    public abstract boolean isGpsEnabled();

    // ----- services from the factories -----

    public ResourceStore getResourceStore() {
        return getResources();
    }

    public DataFactory getDataFactory() {
        return AppContext.getInstance().getDataStore();
    }

    public DataFactory getCache() {
        return getDataFactory();
    }

    public DataFactory getHandsetLocator() {
        return getDataFactory();
    }

    public GpsProvider getGpsProvider() {
        return AppContext.getInstance().getGpsSource();
    }

    public StopsManager getStopManager() {
        return AppContext.getStops();
    }

    public StopsManager getStopFactory() {
        return getStopManager();
    }

    public StopsManager getStopsManager() {
        return getStopManager();
    }

    public NavigationFactory getNavigator() {
        return AppContext.getNav();
    }

    public TrafficFactory getTraffic() {
        return AppContext.getTraffic();
    }

    public PoiSource getPoiManager() {
        return AppContext.getPoi();
    }

    public AddressFactory getAddressFactory() {
        return AppContext.getAddress();
    }

    public AddressFactory getAddressKit() {
        return getAddressFactory();
    }

    public ContactProvider getContactManager() {
        return AppContext.getContacts();
    }

    public Account getAccount() {
        return AppContext.getAccount();
    }

    public Account getCurrentAccount() {
        return getAccount();
    }

    public LevelFactory getHandsetState() {
        return AppContext.getInstance().getLevelFactory();
    }

    public MapFactory getMapFactory() {
        return (MapFactory) AppContext.getInstance().getMapProvider();
    }

    public Toolkit getScreen() {
        return AppContext.getInstance().getScreen();
    }

    public Toolkit getComponentFactory() {
        return getScreen();
    }

    public Toolkit getToolkit() {
        return getScreen();
    }

    public Toolkit getWidgetFactory() {
        return getScreen();
    }

    public Toolkit getUiFactory() {
        return getScreen();
    }

    public AudioSource getAudioSource() {
        return AppContext.getInstance().getDefaultAudioPlayer();
    }

    public AudioSource getRuleHandler() {
        return getAudioSource();
    }

    public PhoneStateHandler getPhoneStateHandler() {
        return getHandset();
    }

    public EasyDialHost getEasyDialHost() {
        return getEasyDialModule();
    }

    /**
     * The handset's capabilities, created once by the platform's handset factory.
     */
    public CapabilityQuery getDevice() {
        if (device == null) {
            synchronized (sLock) {
                if (device == null) {
                    device = AppContext.getInstance().getHandsetFactory().createCapabilities();
                }
            }
        }
        return device;
    }

    public AudioRouter getAudioRouter() {
        if (audioRouter == null) {
            synchronized (sLock) {
                if (audioRouter == null) {
                    audioRouter = AppContext.getInstance().getHandsetFactory().createRouter(this);
                }
            }
        }
        return audioRouter;
    }

    public ServerProxyFactory getServerProxyFactory() {
        return ServerProxyFactory.getInstance();
    }

    public ServerProxyFactory getHandsetHelper() {
        return getServerProxyFactory();
    }

    /**
     * The locale stored in the profile (entry 0, 4); empty or null when none was saved.
     */
    public String getStoredSessionKey() {
        return getServerProxyFactory().createProfileRequest(getDataFactory()).getValue((byte) 0, (byte) 4);
    }

    /**
     * The address-capture templates (store 5, "ac_template"), read once.
     */
    public TemplateCatalog getTemplates() {
        if (templates == null) {
            synchronized (sLock) {
                if (templates == null) {
                    templates = AppContext.getAccount().createTemplate(DataStoreRegistry.getStore(5), getConfigStore(), getDataFactory());
                }
            }
        }
        return templates;
    }

    public BitOps getBitOps() {
        return getDataFactory().getBitOps();
    }

    public BitOps getDataStore() {
        return getBitOps();
    }

    /**
     * Where the trace logger writes; created once.
     */
    public TraceTarget getTraceLog() {
        if (traceLog == null) {
            synchronized (sLock) {
                if (traceLog == null) {
                    traceLog = new CachedTrace(false);
                }
            }
        }
        return traceLog;
    }

    /**
     * The trace target itself, which the trace preference turns on and off.
     */
    public CachedTrace getTraceSink() {
        return (CachedTrace) getTraceLog();
    }

    /**
     * The map's renderer: created with the map on first access, released on a full shutdown.
     */
    public MapRenderer getRenderer() {
        return getMapModel().getRenderer();
    }

    public TraceLogger getTrace() {
        if (trace == null) {
            synchronized (sLock) {
                if (trace == null) {
                    trace = AppContext.getTrace().createLogger(getTraceLog(), 0, null);
                }
            }
        }
        return trace;
    }

    public TraceLogger getTraceLogger() {
        return getTrace();
    }

    /**
     * The comm manager on the primary threads (CommManager's primary channel).
     */
    public com.fenvovel.framework.comm.CommManager getCommManager() {
        return CommManager.getInstance().getPrimaryComm();
    }

    public com.fenvovel.framework.comm.CommManager getComm() {
        return getCommManager();
    }

    public Account getGuestAccount() {
        return getAccount();
    }

    public Account getAccountStore() {
        return getAccount();
    }

    public LookupStore getServerProxy() {
        return getServerProxyFactory().createProfileRequest(getDataFactory());
    }

    public ZoomLevels getZoomLevels() {
        if (zoomLevels == null) {
            synchronized (sLock) {
                if (zoomLevels == null) {
                    zoomLevels = getMapFactory().createZoomLevels(this);
                }
            }
        }
        return zoomLevels;
    }

    public ZoomLevels getMapRenderer() {
        return getZoomLevels();
    }

    public NavigationTuner getTuner() {
        if (tuner == null) {
            synchronized (sLock) {
                if (tuner == null) {
                    tuner = getNavigator().createTracker(this);
                }
            }
        }
        return tuner;
    }

    public boolean isRecording() {
        AudioRecorder r = getRecorder();
        return r != null && r.isRecording();
    }

    /**
     * The shared task scheduler (the thread pool keeps only the first one, created over thread 2).
     */
    public TaskScheduler getTaskScheduler() {
        return AppContext.getThreadPool().createScheduler(ThreadRegistry.getThread(2));
    }

    public TaskScheduler getExecutor() {
        return getTaskScheduler();
    }

    public GpsService getLocation() {
        return getGpsService();
    }

    /**
     * The GPS service (EntryStatReporter starts it and attaches its stat listener).
     */
    public GpsService getGps() {
        return getGpsService();
    }

    public GpsSession getGpsStatus() {
        return getGpsSession();
    }

    public ConfigStore getModules() {
        return getConfigStore();
    }

    public RouteController getRouting() {
        return getRouteController();
    }

    public AdjustableLevel getVolumeLevel() {
        return getAdjustableLevel();
    }

    public PreferenceSet getPreferences() {
        return getPreferenceSet();
    }

    public PreferenceSet getPreferenceSet() {
        if (preferenceSet == null) {
            synchronized (sLock) {
                if (preferenceSet == null) {
                    preferenceSet = AppContext.getPreferences().createSet(getDataFactory(), getConfigStore());
                }
            }
        }
        return preferenceSet;
    }

    /**
     * Recent and favorite stops, kept in store 1 ("recent_stops").
     */
    public AddressStore getAddressStore() {
        if (addressStore == null) {
            synchronized (sLock) {
                if (addressStore == null) {
                    addressStore = AppContext.getAddress().createAddressStore(DataStoreRegistry.getStore(1), getDataFactory(),
                            getPoiManager(), getStopManager());
                }
            }
        }
        return addressStore;
    }

    /**
     * The command-line log, kept in store 13 ("cli_log").
     */
    public CliListener getCommandLine() {
        if (commandLine == null) {
            synchronized (sLock) {
                if (commandLine == null) {
                    commandLine = AppContext.getCli().createCli(getDataFactory(), DataStoreRegistry.getStore(13));
                }
            }
        }
        return commandLine;
    }

    /**
     * The audio rules, kept in store 6 ("audio_rules").
     */
    public RuleFactory getRuleFactory() {
        if (ruleFactory == null) {
            synchronized (sLock) {
                if (ruleFactory == null) {
                    ruleFactory = new RuleFactory(DataStoreRegistry.getStore(6), getDataFactory(), getAudioSource());
                }
            }
        }
        return ruleFactory;
    }

    public TurnAudioBuilder getTurnAudioBuilder() {
        if (turnAudioBuilder == null) {
            synchronized (sLock) {
                if (turnAudioBuilder == null) {
                    turnAudioBuilder = new TurnAudioBuilder(getRuleFactory(), getDataFactory(), getPreferenceSet());
                }
            }
        }
        return turnAudioBuilder;
    }

    // ----- AudioHost members handed on to the existing services -----

    public com.fenvovel.module.ServerProxyFactory getModule() {
        return ServerProxyFactory.getInstance();
    }

    /**
     * The core resource store; AudioCache turns resource ids into text through it.
     */
    public ResourceStore getResourceCacheBase() {
        return getResources();
    }

    /**
     * The formatter for the first unit system (unit labels 800, 802) over the core resources.
     */
    public StringResource getStringResource() {
        if (strings == null) {
            synchronized (sLock) {
                if (strings == null) {
                    strings = AppContext.getInstance().getResources().createStrings(0, getResources());
                }
            }
        }
        return strings;
    }

    /**
     * The formatter for the second unit system (unit labels 801, 803).
     */
    public StringResource getSecondaryStringResource() {
        if (secondaryStrings == null) {
            synchronized (sLock) {
                if (secondaryStrings == null) {
                    secondaryStrings = AppContext.getInstance().getResources().createStrings(1, getResources());
                }
            }
        }
        return secondaryStrings;
    }

    public ItemList getItemList() {
        return getScreen().getItemList();
    }

    public AdjustableLevel getAdjustableLevel() {
        if (level == null) {
            synchronized (sLock) {
                if (level == null) {
                    level = getHandsetState().createLevel(0);
                }
            }
        }
        return level;
    }

    /**
     * Online while the handset has a data connection.
     */
    public boolean isOnline() {
        return getHandset().isConnected();
    }

    /**
     * Begins a network access (the handset suspends Wi-Fi and waits for mobile data).
     */
    public void onStart() {
        getHandset().suspendWifi();
    }

    /**
     * Ends a network access (the handset restores Wi-Fi).
     */
    public void onStop() {
        getHandset().resumeWifi();
    }

    /**
     * The module store (store 4): preference, message-rule and counter sections.
     */
    public ConfigStore getConfigStore() {
        if (configStore == null) {
            synchronized (sLock) {
                if (configStore == null) {
                    configStore = new ModuleStore(DataStoreRegistry.getStore(4), getDataFactory());
                }
            }
        }
        return configStore;
    }

    /**
     * Keeps the device awake while guidance runs (a wake lock on Android).
     */
    public IdleWatchdog getIdleWatchdog() {
        if (idleWatchdog == null) {
            synchronized (sLock) {
                if (idleWatchdog == null) {
                    idleWatchdog = AppContext.getInstance().getHandsetFactory().createWatchdog(this, 1);
                }
            }
        }
        return idleWatchdog;
    }

    /**
     * The commute alerts' snooze alarms, kept in store 37 ("snooze_store").
     */
    public SnoozeScheduler getSnoozeScheduler() {
        if (snoozeScheduler == null) {
            synchronized (sLock) {
                if (snoozeScheduler == null) {
                    snoozeScheduler = AppContext.getInstance().getHandsetFactory().createSnoozeScheduler(DataStoreRegistry.getStore(37));
                }
            }
        }
        return snoozeScheduler;
    }

    /**
     * The device GPS, created once by the GPS provider (on thread 3).
     */
    public GpsService getGpsService() {
        return getGpsProvider().getService(ThreadRegistry.getThread(3), getBitOps(), this);
    }

    /**
     * Sends the GPS fixes to the server (CellTower) on the shared scheduler; created once by the
     * GPS session factory.
     */
    public GpsSession getGpsSession() {
        GpsSession session = gpsSession;
        if (session == null) {
            synchronized (sLock) {
                if (gpsSession == null) {
                    gpsSession = AppContext.getGps().createSession(getCommManager(),
                            getServiceLocator().createHostByAction("CellTower"), getDataFactory(), getGpsService(),
                            getTaskScheduler());
                }
                session = gpsSession;
            }
        }
        return session;
    }

    /**
     * The location provider (GPS, then cell towers), with its cache in store 45
     * ("cell_location_cache").
     */
    public LocationProvider getLocationProvider() {
        return getLocationClient();
    }

    public LocationProvider getLocationClient() {
        LocationProvider client = locationClient;
        if (client == null) {
            synchronized (sLock) {
                if (locationClient == null) {
                    locationClient = AppContext.getLocation().createProvider(getGpsService(), getGpsProvider(), getDataFactory(),
                            DataStoreRegistry.getStore(45), getCommManager(), getModule(), getTaskScheduler());
                }
                client = locationClient;
            }
        }
        return client;
    }

    /**
     * The route requests and the route cache (bodies in store 19 "route_data", their index in
     * store 18 "route_data_index"), on thread 5.
     */
    public RouteController getRouteController() {
        RouteController controller = routeController;
        if (controller == null) {
            synchronized (sLock) {
                if (routeController == null) {
                    routeController = AppContext.getRoute().createController(this,
                            getServiceLocator().createHostByAction("Dynamic_Route"), getDataFactory().createStore(50, true),
                            ThreadRegistry.getThread(5), getAdjustableLevel(), getBitOps(), getTuner(),
                            DataStoreRegistry.getStore(18), DataStoreRegistry.getStore(19), getDataFactory(), getStopManager());
                }
                controller = routeController;
            }
        }
        return controller;
    }

    /**
     * The guidance engine (the navigation factory keeps one), on thread 7 over the shared handle pool.
     */
    public NavigationController getNavigationController() {
        return AppContext.getNav().createController(BufferHolder.getBuffer(), ThreadRegistry.getThread(7), this);
    }

    /**
     * The map view (the map factory keeps one), loading its tiles from the Map server on threads 11
     * and 6 and drawing their features with the label renderer that its controller is handed.
     */
    public MapController getMapModel() {
        MapController model = mapModel;
        if (model == null) {
            synchronized (sLock) {
                if (mapModel == null) {
                    mapModel = getMapFactory().createController(this, ThreadRegistry.getThread(11),
                            ThreadRegistry.getThread(6), getServiceLocator().createHostByAction("Map"),
                            BufferHolder.getBuffer(), getScreenWidth(), getScreenHeight(),
                            new com.fenvovel.map60.RouteLabelRenderer(getDataStore(), BufferHolder.getBuffer(), getZoomLevels(), getScreen()),
                            getZoomLevels());
                }
                model = mapModel;
            }
        }
        return model;
    }

    /**
     * The controller registered with the map view.
     */
    public MapView getMapView() {
        return getMapModel().getView();
    }

    /**
     * Whether server replies are still wanted: false once the start-up was broken off, until a
     * flow enables them again. A flow passes false when it only asks.
     */
    public boolean setEnabled(boolean enable) {
        if (enable) {
            startupInterrupted = false;
        }
        return !startupInterrupted;
    }

    /**
     * A location update request (the fixes that data supplies) through the module's proxies.
     */
    public RouteListRequest createServerRequest(ConnectionInfo info, ByteSource data, ServerListener callback) {
        return getModule().createLocationUpdate(info, getCommManager(), getDataFactory(), data, callback);
    }

    /**
     * A route request over the GPS, map, tuning and stops services.
     */
    public RouteRequestProxy createRequest(ConnectionInfo connection, ServerListener listener) {
        return getModule().createRouteSearch(connection, getCommManager(), getDataFactory(), getGpsService(), getBitOps(),
                getZoomLevels(), getTuner(), getMapModel(), AppContext.getRoute(), getStopManager(), listener);
    }

    /**
     * A traffic request over the GPS and the traffic factory, with the core resources.
     */
    public TrafficRequest request(ConnectionInfo info, ServerListener handler) {
        return getModule().createTrafficRequest(info, getCommManager(), getDataFactory(), getGpsProvider(), getGpsService(),
                getTraffic(), getResources(), handler);
    }

    // ---- the lifecycle steps of StartupTask, BackgroundTask, ShutdownTask and AndroidAppController ----

    private CommandQueue commandQueue;

    /** The guidance engine: it runs while the user navigates; a clean-up stops it. */
    public NavigationController getNetwork() {
        return getNavigationController();
    }

    /** The session's saved state (the mandatory node in store 20). */
    public com.fenvovel.serverproxy.wrapper.MandatoryNodeSaver getSession() {
        return com.fenvovel.serverproxy.ServerProxyRegistry.getInstance().getSession();
    }

    /** The map model that a navigation draws on. */
    public MapController getNavigationModel() {
        return getMapModel();
    }

    /** The flow events waiting for the flows' worker. */
    public com.fenvovel.flow.EventQueue getEventQueue() {
        return new com.fenvovel.flow.EventQueue();
    }

    /** The queues of the worker threads. */
    public CommandQueue getCommandQueue() {
        synchronized (sLock) {
            if (commandQueue == null) {
                commandQueue = new CommandQueue();
            }
            return commandQueue;
        }
    }

    /** The app whose pause ends it (as the exit trigger does). */
    public AppController getExitController() {
        return AppController.getInstance();
    }

    /** Created on first access (StartupTask): the map model. */
    public void preloadMap() {
        getMapModel();
    }

    /** Created on first access (StartupTask): the guidance engine over the shared buffer. */
    public void prepareState() {
        getNavigationController();
    }

    /** Created on first access (StartupTask): the command-line log. */
    public void prepareCommands() {
        getCommandLine();
    }

    /** Created on first access (StartupTask): the account's templates. */
    public void initAccount() {
        getTemplates();
    }

    /** Starts the navigation service once the resources are loaded (ResourcePreLoaderService). */
    public void startServices() {
        getNavServiceApi().start();
    }

    /** Stops the location lookups that run beside the GPS, before the app or a navigation takes over. */
    public void shutdownLegacyServices() {
        if (locationClient != null) {
            locationClient.stop();
        }
    }

    /** Saves the stores that the app keeps (on going to the background). */
    public void save() {
        saveState();
    }

    /** Saves the stores that the app keeps: the stops and the session. */
    public void saveState() {
        if (addressStore != null) {
            addressStore.commit();
        }
        getSession().flush();
    }

    /** Stops the navigation, the route requests and the GPS. */
    public void shutdownNav() {
        getNavigationController().stop();
        if (routeController != null) {
            routeController.stopNavigation();
        }
        getGpsService().stop();
    }

    /** Stops the map. */
    public void shutdownMap() {
        if (mapModel != null) {
            mapModel.stop();
        }
    }

    /** Resets the route and the map model. */
    public void resetModel() {
        if (routeController != null) {
            routeController.resetRoute();
        }
        if (mapModel != null) {
            mapModel.reset();
        }
    }

    /** Stops all services: navigation, map, location and GPS. */
    public void shutdownAll() {
        shutdownNav();
        shutdownMap();
        shutdownLegacyServices();
        getGpsService().shutdown();
    }

    /** Drops the services, so they are created again on next use. */
    public void clearAllServices() {
        synchronized (sLock) {
            gpsSession = null;
            locationClient = null;
            routeController = null;
            mapModel = null;
            commandQueue = null;
        }
    }

    // ---- the names other areas' callers use for the members above ----

    /**
     * Setting 28 (which side key, -100 or -99, starts the search) changed (ServerPreferences). The
     * key handlers read it when such a key arrives (UiFlow.consumeEvent, BrowserKeyHandler), and
     * Android sends neither key nor lets the app register one, so there is nothing to renew here.
     */
    public void onPreferencesChanged() {
    }

    /** The popup of the screen on show (isShowing, dismiss). */
    public PopupManager getPopupManager() {
        return new PopupManager();
    }

    /**
     * The engine's map (the one the guidance draws on): the guidance engine marks it active when a
     * navigation runs (setActive(true)) and inactive when it ends; the navigation flow marks it
     * active again when the moving map comes back after the route summary, and at the end of a
     * navigation replays its last load (reset), which redraws it without the route.
     */
    public MapController getNavigationEngine() {
        return getNavigationModel();
    }

    /**
     * The guidance engine, whose monitor matches the GPS fixes against the route while a
     * navigation runs; stop() ends the monitor and the off-route loop.
     */
    public NavigationController getRouteMonitor() {
        return getNavigationController();
    }

    /** The screens kept on the screen stack; clear() empties it. */
    public ItemList getDisplayManager() {
        return getItemList();
    }

    /** The traffic factory (a traffic incident for the map's incident pages: createDefaultRoute). */
    public TrafficFactory getTrafficService() {
        return getTraffic();
    }

    /** Speaks a text aloud (the device's text-to-speech engine, created on first use). */
    public com.fenvovel.app.android.TextSpeaker getTts() {
        return com.fenvovel.app.android.TextSpeaker.getInstance();
    }

    /** The phone: dial(number) calls it. */
    public PhoneStateHandler getPhoneService() {
        return getHandset();
    }

    /** Drops the GPS provider's cached service, so the next getGpsService builds one for the source now chosen. */
    public void clearGpsProvider() {
        getGpsProvider().service = null;
    }

    /** The app's run state: isBusy while it pauses or cleans up. */
    public AppController getStatus() {
        return AppController.getInstance();
    }

    /**
     * The stored account record whose isEnabled (account types 10, 13, 14) makes the module flows
     * offer the upgrade (ModuleFlow's update check); BrowserFlow hands its node to the browser as "UPGRADE".
     */
    public com.fenvovel.serverproxy.wrapper.AccountInfo getUpdatePreference() {
        return com.fenvovel.serverproxy.ServerProxyRegistry.getInstance().getAddress();
    }

    /** The server proxies (the profile stores: createProfileRequest). */
    public ServerProxyFactory getStoreManager() {
        return getServerProxyFactory();
    }

    /** Whether server replies are still wanted (a request's isActive): setEnabled as an ask. */
    public boolean isReady(boolean enable) {
        return setEnabled(enable);
    }

    /** The same ask for the browser (BrowserCore.isActive through BrowserController.isLoading). */
    public boolean isBusy(boolean enable) {
        return setEnabled(enable);
    }

    /** The app's strings (the resource store). */
    public ResourceStore getStrings() {
        return getResourceStore();
    }

    /** The formatter of distances and durations. */
    public StringResource getUnitFormatter() {
        return getStringResource();
    }

    /** Redraws the map from its current state (before a navigation starts). */
    public static void refreshMapState() {
        getInstance().getMapModel().refresh();
    }
}
