package com.fenvovel.framework.audio;

import com.fenvovel.framework.account.Account;
import com.fenvovel.framework.address.AddressFactory;
import com.fenvovel.framework.address.AddressStore;
import com.fenvovel.framework.audio.record.AudioRecorder;
import com.fenvovel.framework.audio.rule.RuleFactory;
import com.fenvovel.framework.cli.CliListener;
import com.fenvovel.framework.comm.CommContext;
import com.fenvovel.framework.comm.ConnectionInfo;
import com.fenvovel.framework.comm.CommManager;
import com.fenvovel.framework.contact.ContactProvider;
import com.fenvovel.framework.data.BitOps;
import com.fenvovel.framework.data.ByteMap;
import com.fenvovel.framework.data.DataFactory;
import com.fenvovel.framework.gps.GpsContext;
import com.fenvovel.framework.gps.GpsProvider;
import com.fenvovel.framework.gps.GpsService;
import com.fenvovel.framework.gps.GpsSession;
import com.fenvovel.framework.handset.AdjustableLevel;
import com.fenvovel.framework.handset.AudioRouter;
import com.fenvovel.framework.handset.CapabilityQuery;
import com.fenvovel.framework.handset.IdleWatchdog;
import com.fenvovel.framework.handset.PhoneStateHandler;
import com.fenvovel.framework.handset.ServiceProvider;
import com.fenvovel.framework.handset.SnoozeScheduler;
import com.fenvovel.framework.map.MapController;
import com.fenvovel.framework.map.MapFactory;
import com.fenvovel.framework.map.ServiceLocator;
import com.fenvovel.framework.map.ZoomLevels;
import com.fenvovel.framework.module.ConfigStore;
import com.fenvovel.framework.module.ServerProxyProvider;
import com.fenvovel.framework.nav.NavigationContext;
import com.fenvovel.framework.nav.NavigationController;
import com.fenvovel.framework.nav.NavigationFactory;
import com.fenvovel.framework.nav.TurnAudioBuilder;
import com.fenvovel.framework.poi.PoiSource;
import com.fenvovel.framework.preference.PreferenceSet;
import com.fenvovel.framework.res.ResourceStore;
import com.fenvovel.framework.serverproxy.ServerListener;
import com.fenvovel.framework.res.StringResource;
import com.fenvovel.framework.route.RouteContext;
import com.fenvovel.framework.route.RouteController;
import com.fenvovel.framework.stops.StopsManager;
import com.fenvovel.framework.thread.TaskScheduler;
import com.fenvovel.framework.trace.TraceLogger;
import com.fenvovel.framework.traffic.TrafficContext;
import com.fenvovel.framework.traffic.TrafficFactory;
import com.fenvovel.framework.ui.CommandLineProvider;
import com.fenvovel.framework.ui.ItemList;
import com.fenvovel.framework.ui.MapView;
import com.fenvovel.framework.uilite.ImageComposer;
import com.fenvovel.framework.nav.RouteProgress;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.location.LocationProvider;
import com.fenvovel.module.ServerProxyFactory;
import com.fenvovel.module.btgps.BtGpsHandler;
import com.fenvovel.module.nav.easydial.EasyDialHost;
import com.fenvovel.navservice.NavServiceApi;
import com.fenvovel.serverproxy.TrafficProxy;
import com.fenvovel.serverproxy.wrapper.AddressRecord;

public interface AudioHost extends CommContext, GpsContext, ServiceProvider, ServiceLocator, ServerProxyProvider,
         NavigationContext, RouteContext, TrafficContext, CommandLineProvider
{
   /**
    * AudioCache resolves message resource ids through getResourceCacheBase(), not through this
    * store.
    */
   public ResourceStore getResourceStore();

   public ServerProxyFactory getModule();

   /**
    * AudioCache builds and wraps all of its DataBuffers through this factory.
    */
   public DataFactory getDataFactory();

   @Override
   public GpsProvider getGpsProvider();

   public StopsManager getStopManager();

   public MapController getMapModel();

   public ZoomLevels getZoomLevels();

   public AudioSource getRuleHandler();

   @Override
   public NavigationFactory getNavigator();

   @Override
   public TrafficFactory getTraffic();

   public PoiSource getPoiManager();

   public AddressFactory getAddressFactory();

   public ContactProvider getContactManager();

   public AddressStore getAddressStore();

   @Override
   public Account getCurrentAccount();

   @Override
   public PhoneStateHandler getHandset();

   @Override
   public CapabilityQuery getDevice();

   public IdleWatchdog getIdleWatchdog();

   public AudioRouter getAudioRouter();

   public SnoozeScheduler getSnoozeScheduler();

   public int getScreenWidth();

   public int getScreenHeight();

   public void onStart();

   public void onStop();

   public TaskScheduler getTaskScheduler();

   /**
    * Returns a named ByteMap store, the same kind AudioCache is built from. The caller supplies
    * the device and the trace logger.
    */
   public ByteMap createStore( CapabilityQuery device, String name, boolean useCache, boolean readOnly, int size,
            boolean allowReset, TraceLogger trace );

   /**
    * Formats a name from a type string and a duration given in seconds.
    */
   public String formatName( String type, long seconds );

   /**
    * Returns whether the record was saved.
    */
   public boolean saveRecord( AddressRecord pr );

   public boolean setEnabled( boolean enable );

   public void onResume();

   public BtGpsHandler getBtGpsModule();

   public EasyDialHost getEasyDialModule();

   public ImageComposer getUiLite();

   public NavServiceApi getNavServiceApi();

   public boolean isRecording();

   @Override
   public boolean isOnline();

   public AudioRecorder getRecorder();

   public AdjustableLevel getAdjustableLevel();

   public LocationProvider getLocationClient();

   public ConfigStore getConfigStore();

   public TraceLogger getTraceLogger();

   public CommManager getCommManager();

   public BitOps getBitOps();

   public MapFactory getMapFactory();

   public GpsService getGpsService();

   public GpsSession getGpsSession();

   public ItemList getItemList();

   public RouteController getRouteController();

   public NavigationController getNavigationController();

   public StringResource getStringResource();

   public StringResource getSecondaryStringResource();

   public PreferenceSet getPreferenceSet();

   public RuleFactory getRuleFactory();

   public MapView getMapView();

   public TurnAudioBuilder getTurnAudioBuilder();

   public AudioPlayer getAudioPlayer();

   /**
    * This is the store that AudioCache.syncResourceOfMessages uses to turn resource ids into text.
    */
   public ResourceStore getResourceCacheBase();

   public AddressFactory getAddressKit();

   public DataFactory getHandsetLocator();

   public PhoneStateHandler getPhoneStateHandler();

   // ----- the same services under the names their callers use; each hands on to a getter above -----

   public Toolkit getUiFactory();

   public default CapabilityQuery getCapabilityQuery()
   {
      return getDevice();
   }

   public default ResourceStore getResourceManager()
   {
      return getResourceCacheBase();
   }

   public default ResourceStore getResourceCache()
   {
      return getResourceCacheBase();
   }

   public default TaskScheduler getScheduler()
   {
      return getTaskScheduler();
   }

   public default MapView getMapPanel()
   {
      return getMapView();
   }

   /**
    * The map view the moving map draws in (getWidth, getHeight), as getMapPanel.
    */
   public default MapView getMapScreen()
   {
      return getMapView();
   }

   public default MapController getMapController()
   {
      return getMapModel();
   }

   /**
    * The progress of the route being driven, as the navigation controller tracks it.
    */
   public default RouteProgress getRouteProgress()
   {
      return getNavigationController().getTracker();
   }

   public default NavigationFactory getRouteProgressFactory()
   {
      return getNavigator();
   }

   public default NavigationFactory getNavManager()
   {
      return getNavigator();
   }

   public default NavigationController getNavState()
   {
      return getNavigationController();
   }

   public default RouteController getNavigation()
   {
      return getRouteController();
   }

   /**
    * The route asked for: its origin stop, or the GPS trace it was asked from.
    */
   public default RouteController getRouteSession()
   {
      return getRouteController();
   }

   public default MapFactory getMapPositionFactory()
   {
      return getMapFactory();
   }

   public default RuleFactory getAudioRuleManager()
   {
      return getRuleFactory();
   }

   public default TurnAudioBuilder getNavAudioRules()
   {
      return getTurnAudioBuilder();
   }

   public default TurnAudioBuilder getAudioComposer()
   {
      return getTurnAudioBuilder();
   }

   public default AudioSource getAudioFactory()
   {
      return getRuleHandler();
   }

   public default AudioPlayer getVoicePlayer()
   {
      return getAudioPlayer();
   }

   public default AudioRecorder getSpeechRecognizer()
   {
      return getRecorder();
   }

   public default GpsService getLocationManager()
   {
      return getGpsService();
   }

   public default GpsService getLocationService()
   {
      return getGpsService();
   }

   public default GpsService getGpsManager()
   {
      return getGpsService();
   }

   public default GpsService getGpsCache()
   {
      return getGpsService();
   }

   public default GpsProvider getGpsController()
   {
      return getGpsProvider();
   }

   public default GpsProvider getGpsFactory()
   {
      return getGpsProvider();
   }

   public default GpsSession getGpsLogger()
   {
      return getGpsSession();
   }

   public default GpsSession getRplManager()
   {
      return getGpsSession();
   }

   /**
    * The handset: it opens web pages (setName), calls numbers (dial), sends mail and reports the
    * radio's state.
    */
   public default PhoneStateHandler getVoiceController()
   {
      return getHandset();
   }

   public default PhoneStateHandler getRadio()
   {
      return getHandset();
   }

   public default PhoneStateHandler getTelephony()
   {
      return getHandset();
   }

   public default PhoneStateHandler getHandsetInfo()
   {
      return getHandset();
   }

   public default PhoneStateHandler getBrowser()
   {
      return getHandset();
   }

   public default StopsManager getStopStore()
   {
      return getStopManager();
   }

   public default StopsManager getRouteStore()
   {
      return getStopManager();
   }

   public default ConfigStore getModuleManager()
   {
      return getConfigStore();
   }

   /**
    * Buffers and records come from the data factory (getBuffer, wrap).
    */
   /**
    * The comm manager: reset() drops every pending request.
    */
   public default CommManager getRequestManager()
   {
      return getCommManager();
   }

   public default CommManager getNetworkManager()
   {
      return getCommManager();
   }

   /**
    * The idle watchdog: mode 0 lets the device idle, setSuspended(true) keeps it awake.
    */
   public default IdleWatchdog getPowerManager()
   {
      return getIdleWatchdog();
   }

   public default IdleWatchdog getBacklightController()
   {
      return getIdleWatchdog();
   }

   public default DataFactory getBufferFactory()
   {
      return getDataFactory();
   }

   public default DataFactory getRecordFactory()
   {
      return getDataFactory();
   }

   public default DataFactory getDataBufferFactory()
   {
      return getDataFactory();
   }

   public default StopsManager getStopFactory()
   {
      return getStopManager();
   }

   /**
    * Formats durations (formatDuration) and distances in the user's units.
    */
   public default StringResource getTimeFormatter()
   {
      return getStringResource();
   }

   /**
    * The store the toolkit loads its images from (what getImage and loadImage take).
    */
   public default ResourceStore getDisplay()
   {
      return getUiFactory().getResources();
   }

   public default ResourceStore getIconContext()
   {
      return getDisplay();
   }

   /**
    * The navigation session: isNavigating() tells whether a route is being driven and getTracker()
    * gives its progress.
    */
   public default NavigationController getNavigationService()
   {
      return getNavigationController();
   }

   public default NavigationController getNavSession()
   {
      return getNavigationController();
   }

   /**
    * What a traffic request (ServerProxyFactory.createTrafficRequest) is built with: the data
    * factory its buffers come from and the GPS service it reads the position from.
    */
   public default DataFactory getCurrentUser()
   {
      return getDataFactory();
   }

   public default GpsService getDeviceInfo()
   {
      return getGpsService();
   }

   /**
    * Composes three images into one of a given size (composeWidth), as the entry screen's GPS strip.
    */
   public default ImageComposer getGpsScreen()
   {
      return getUiLite();
   }

   /**
    * The map view a new vehicle position is handed to (setMapWithRedraw).
    */
   public default MapView getLocationListener()
   {
      return getMapView();
   }

   /**
    * The last position the GPS provider knows (getLastFix).
    */
   public default GpsProvider getLocationStore()
   {
      return getGpsProvider();
   }

   /**
    * The route controller: getRouteSegments(direction, longitude, latitude, radius) gives the
    * saved stops whose route passes near that point.
    */
   public default RouteController getStopFinder()
   {
      return getRouteController();
   }

   /**
    * The map geometry: stepFor(level) is the scale of a zoom level, tileKey(x1, y1, x2, y2, px, py)
    * the squared distance of a point from a segment.
    */
   public default ZoomLevels getMapZoomHolder()
   {
      return getZoomLevels();
   }

   /**
    * Fills ${0}, ${1}, ... of a template (formatTemplate).
    */
   public default StringResource getStringFormatter()
   {
      return getStringResource();
   }

   public default ResourceStore getStringResources()
   {
      return getResourceCacheBase();
   }

   public default ResourceStore getImageResources()
   {
      return getDisplay();
   }

   /**
    * Where the app's location state goes: onLocation / onLocationUpdate take a fix, onError a
    * state code (the command-line recorder).
    */
   public default CliListener getLocationState()
   {
      return getCommandLine();
   }

   /**
    * Progress code 12 is reported only while offline: the callers (and MapTileCache, RouteFetcher,
    * RouteManager) drop it while online.
    */
   public default boolean isInBackground()
   {
      return isOnline();
   }

   public default boolean isRestarting()
   {
      return isOnline();
   }

   /**
    * The comm manager that every ServerProxyFactory request is created over (the argument after
    * the connection info).
    */
   public default CommManager getSessionInfo()
   {
      return getCommManager();
   }

   /**
    * The requests a search runs over; cancelAll stops them.
    */
   public default CommManager getSearch()
   {
      return getCommManager();
   }

   /**
    * The user's phone: getPhoneNumber is the line's number.
    */
   public default PhoneStateHandler getUserInfo()
   {
      return getHandset();
   }

   /**
    * The handset that announces an alert: playTone(v) plays the prompt tone at volume v.
    */
   public default PhoneStateHandler getUiNavigator()
   {
      return getHandset();
   }

   /**
    * The nav service's status: a route id sent with AbstractApi.OP_DRIVE_TO starts its route
    * trace, null stops it.
    */
   public default NavServiceApi getStatusReporter()
   {
      return getNavServiceApi();
   }

   /**
    * The GPS service that the route progress listens to (setNavListener; null detaches it).
    */
   public default GpsService getNavigationMonitor()
   {
      return getGpsService();
   }

   /**
    * The screen stack: current() is the screen shown.
    */
   public default ItemList getScreenManager()
   {
      return getItemList();
   }

   /**
    * A route traffic request over the comm manager, the stops and the traffic factory, with the
    * core resources.
    */
   public default TrafficProxy createTrafficProxy( ConnectionInfo info, ServerListener listener )
   {
      return getModule().createStopsRequest( info, getCommManager(), getDataFactory(), getStopManager(), getTraffic(),
               getResourceCacheBase(), listener );
   }

   /**
    * The audio output route that the alert toggles: 1 Bluetooth, 3 speaker (getRoute / setRoute);
    * isBluetoothOn tells whether Bluetooth output can be chosen.
    */
   public default AudioRouter getAlertSettings()
   {
      return getAudioRouter();
   }

   public default AudioRouter getTrafficSettings()
   {
      return getAudioRouter();
   }

   /** Map styles by number (the moving map asks style 3 for the detailed view, 1 otherwise). */
   public interface StyleProvider
   {
      int getStyle( int style );
   }

   /**
    * The style values stored in the preference set: the map layer alpha is the preference value
    * at the style's index, as MapTrackingScreen's layer reads it (getValue(styleId)).
    */
   public default StyleProvider getStyleProvider()
   {
      return style -> getPreferenceSet().getValue( (short) style );
   }

   /** What the moving map asks of the platform: the simple product, the map data set, waking the device. */
   public interface Platform
   {
      boolean isSimpleMode();

      String getMapVersion();

      void keepAlive();
   }

   /**
    * The lite product (profile platform "TMO_lite", the lite start of StartupFlow) navigates in
    * simple mode; the map version is the data set the build carries (appConfig MD_MAP_DATASET);
    * keepAlive wakes the screen with the idle watchdog's wake lock, after the moving map has
    * stopped the watchdog's own wake-ups (setSuspended(true)).
    */
   public default Platform getPlatform()
   {
      final IdleWatchdog watchdog = getIdleWatchdog();
      return new Platform()
      {
         public boolean isSimpleMode()
         {
            return com.fenvovel.app.BaseApplication.isLiteBuild();
         }

         public String getMapVersion()
         {
            return com.fenvovel.module.AppSettings.getInstance().userKey;
         }

         public void keepAlive()
         {
            watchdog.onSuspendChange( true );
         }
      };
   }

   /**
    * The resource store, fetched and not kept by the page and flow constructors (OocPage,
    * TrafficAlertFlow, the route summary's RouteProgress), as OocLocationHandler,
    * RouteSummaryPresenter and AndroidRouteSummaryPage call getResourceCacheBase() for effect.
    */
   public default ResourceStore prepare()
   {
      return getResourceCacheBase();
   }

   public default ResourceStore initialize()
   {
      return getResourceCacheBase();
   }

   public default ResourceStore update()
   {
      return getResourceCacheBase();
   }

   /** The progress popup that a server flow opens while its request runs (state 100102). */
   public interface ProgressIndicator
   {
      void hide();
   }

   /**
    * The progress popup is the popup of the screen on show: hiding it dismisses that popup, as a
    * flow does when its request is cancelled or done (TrafficAlertFlow actions 2 and 6).
    */
   public default ProgressIndicator getProgressIndicator()
   {
      return () -> com.fenvovel.app.BaseApplication.getInstance().getPopupManager().dismiss();
   }

   /**
    * The splash has ended (startup step 5): the start counts as complete (the platform's
    * onStartupComplete sets the flag that StartupTask's voice-pack reload checks).
    */
   public default void dismissSplash()
   {
      com.fenvovel.app.BaseApplication.getInstance().onStartupComplete();
   }

   /**
    * Whether the account has run out: the stored account type (getUpdatePreference, store 31) is
    * one of those that must upgrade (10, 13, 14).
    */
   public default boolean isExpired()
   {
      return com.fenvovel.app.BaseApplication.getInstance().getUpdatePreference().isRestricted();
   }

}
