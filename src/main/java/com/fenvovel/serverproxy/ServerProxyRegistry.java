package com.fenvovel.serverproxy;

import com.fenvovel.app.BaseApplication;
import com.fenvovel.app.DataStoreRegistry;
import com.fenvovel.app.ItemCache;
import com.fenvovel.framework.audio.AudioCache;
import com.fenvovel.framework.res.ResourceStore;
import com.fenvovel.serverproxy.wrapper.AddressRecord;
import com.fenvovel.serverproxy.wrapper.AppSettings;
import com.fenvovel.serverproxy.wrapper.BrowserNodeStore;
import com.fenvovel.serverproxy.wrapper.LocalizedStrings;
import com.fenvovel.serverproxy.wrapper.MandatoryNodeSaver;
import com.fenvovel.serverproxy.wrapper.ServerDataSync;
import com.fenvovel.serverproxy.wrapper.ServerPreferences;
import com.fenvovel.serverproxy.wrapper.SimpleRecordCache;
import com.fenvovel.serverproxy.wrapper.StopStore;
import com.fenvovel.serverproxy.wrapper.StopsWrapper;
import com.fenvovel.serverproxy.wrapper.StoreHolder;
import com.fenvovel.serverproxy.wrapper.SyncStatus;
import com.fenvovel.serverproxy.wrapper.TypedRecordStore;
import com.fenvovel.serverproxy.wrapper.UserAccountCache;

/**
 * ServerProxyRegistry caches the server proxy wrappers and creates each only once;
 * it includes methods to get them and to reset them.
 */
public final class ServerProxyRegistry
{
    /**
     * When true, getAudio returns the navigation sync object instead of the audio cache.
     */
    public boolean offline;
    private com.fenvovel.serverproxy.wrapper.MandatoryNodeSaver session;
    private com.fenvovel.serverproxy.wrapper.ServerDataSync navigation;
    private com.fenvovel.serverproxy.wrapper.LocalizedStrings route;
    private com.fenvovel.serverproxy.wrapper.ServerPreferences traffic;
    private com.fenvovel.serverproxy.wrapper.SimpleRecordCache location;
    private com.fenvovel.serverproxy.wrapper.UserAccountCache favorites;
    private com.fenvovel.serverproxy.wrapper.StopStore poi;
    private com.fenvovel.serverproxy.wrapper.TypedRecordStore map;
    private com.fenvovel.serverproxy.wrapper.StopsWrapper weather;
    private com.fenvovel.serverproxy.wrapper.AppSettings address;
    private com.fenvovel.serverproxy.wrapper.TypedRecordStore stops;
    private com.fenvovel.serverproxy.wrapper.AddressRecord parking;
    private com.fenvovel.serverproxy.wrapper.StoreHolder charging;
    private com.fenvovel.serverproxy.wrapper.BrowserNodeStore search;
    private com.fenvovel.framework.audio.AudioCache audio;
    private com.fenvovel.serverproxy.wrapper.SyncStatus syncStatus;
    private static ServerProxyRegistry instance = null;
    /**
     * Created lazily without locking. Each wrapper below is built on first request and kept until
     * reset.
     */
    public static ServerProxyRegistry getInstance(){
        if(instance == null){
            instance = new ServerProxyRegistry();
        }
        return instance;
    }
    private ServerProxyRegistry(){
    }
    /**
     * Clears the stores the wrappers hold and drops the singleton, so the next getInstance builds
     * a new registry with fresh wrappers. Anyone still holding this registry sees wrappers whose
     * stores are cleared. parking and charging are left untouched.
     */
    public final void reset(){
        if(session != null){
            session.store = null;
        }
        if(audio != null){
            audio.clearFields();
        }
        if(navigation != null){
            navigation.clearFields();
        }
        if(route != null){
            // The cached strings are cleared before the store reference is dropped.
            if(route.strings != null){
                route.strings.clear();
            }
            route.store = null;
        }
        if(traffic != null){
            traffic.release();
        }
        if(location != null){
            location.store = null;
        }
        if(favorites != null){
            favorites.store = null;
        }
        if(poi != null){
            poi.store = null;
        }
        if(map != null){
            map.store = null;
        }
        if(weather != null){
            weather.store = null;
        }
        if(address != null){
            address.store = null;
        }
        if(stops != null){
            stops.store = null;
        }
        if(search != null){
            search.browserStore = null;
        }
        instance = null;
    }
    public final MandatoryNodeSaver getSession(){
        if(session == null){
            // Each wrapper is bound to fixed DataStoreRegistry slots. Changing a number points the
            // wrapper at a different store.
            session = new MandatoryNodeSaver(DataStoreRegistry.getStore(20), BaseApplication.getInstance().getHandsetLocator());
        }
        return session;
    }
    // When offline, the navigation store stands in for the audio cache
    public final AudioCache getAudio(){
        AudioCache audiocache;
        // offline is checked on every call, so toggling it switches the result. An audio cache
        // built while online stays cached.
        if(!offline){
            if(audio == null){
                audio = new AudioCache(DataStoreRegistry.getStore(2), DataStoreRegistry.getStore(6), DataStoreRegistry.getStore(0), DataStoreRegistry.getStore(30), ItemCache.getInstance().getItem(0), ItemCache.getInstance().getItem(6), ItemCache.getInstance().getItem(7), ItemCache.getInstance().getItem(5));
            }
            audiocache = audio;
        } else{
            // This compiles only because ServerDataSync is assignable to AudioCache.
            audiocache = getNavigation();
        }
        return audiocache;
    }
    public final ServerDataSync getNavigation(){
        if(navigation == null){
            // Only the four store slots are supplied. The remaining four arguments are null.
            navigation = new ServerDataSync(DataStoreRegistry.getStore(38), DataStoreRegistry.getStore(39), DataStoreRegistry.getStore(40), DataStoreRegistry.getStore(41), null, null, null, null);
        }
        return navigation;
    }
    public final LocalizedStrings getRoute(){
        if(route == null){
            route = new LocalizedStrings(DataStoreRegistry.getStore(21));
        }
        return route;
    }
    public final ServerPreferences getTraffic(){
        if(traffic == null){
            traffic = new ServerPreferences(DataStoreRegistry.getStore(28));
        }
        return traffic;
    }
    public final SimpleRecordCache getLocation(){
        if(location == null){
            location = new SimpleRecordCache(DataStoreRegistry.getStore(22));
        }
        return location;
    }
    public final UserAccountCache getFavorites(){
        if(favorites == null){
            favorites = new UserAccountCache(DataStoreRegistry.getStore(23));
        }
        return favorites;
    }
    /** The user's account records (store 23): getSize is -1 on the first run. */
    public final UserAccountCache getUserFile(){
        return getFavorites();
    }
    public final StopStore getPoi(){
        if(poi == null){
            poi = new StopStore(DataStoreRegistry.getStore(24));
        }
        return poi;
    }
    public final TypedRecordStore getMap(){
        if(map == null){
            map = new TypedRecordStore(DataStoreRegistry.getStore(26), BaseApplication.getInstance().getHandsetLocator());
        }
        return map;
    }
    public final StopsWrapper getWeather(){
        if(weather == null){
            weather = new StopsWrapper(DataStoreRegistry.getStore(27));
        }
        return weather;
    }
    public final AppSettings getAddress(){
        if(address == null){
            address = new AppSettings(DataStoreRegistry.getStore(31));
        }
        return address;
    }
    /**
     * getStops keeps its AddressRecord in the field parking.
     */
    public final AddressRecord getStops(){
        if(parking == null){
            parking = new AddressRecord();
        }
        return parking;
    }
    public final TypedRecordStore getParking(){
        // getParking keeps its TypedRecordStore in the field stops. It is built like map, but over
        // a different store slot.
        if(stops == null){
            stops = new TypedRecordStore(DataStoreRegistry.getStore(32), BaseApplication.getInstance().getHandsetLocator());
        }
        return stops;
    }
    public final StoreHolder getCharging(){
        if(charging == null){
            // StoreHolder and AddressRecord take no store arguments.
            charging = new StoreHolder();
        }
        return charging;
    }
    public final BrowserNodeStore getSearch(){
        if(search == null){
            search = new BrowserNodeStore(DataStoreRegistry.getStore(47), DataStoreRegistry.getStore(48), DataStoreRegistry.getStore(49));
        }
        return search;
    }
    public final SyncStatus getSyncStatus(){
        if(syncStatus == null){
            syncStatus = new SyncStatus();
        }
        return syncStatus;
    }

    /**
     * The voice search (DSR) settings of the server config: ready when its "DSR" setting is "1", the
     * setting that UiWidgetFactory.isVoiceReady requires. StartupSyncTask then sends SyncResource
     * in its batch (its "DSR" flag), else marks that flag done at once.
     */
    public static final class DsrSettings {
        public final boolean ready;

        DsrSettings(boolean ready) {
            this.ready = ready;
        }
    }

    public final DsrSettings getDsrSettings(){
        return new DsrSettings("1".equals(getRoute().getSetting("DSR")));
    }

    // The names below are the ones the callers use for the getters above.
    // The account profile (ProfileDataProxy) is saved through the session store.
    public final MandatoryNodeSaver getAccount(){
        return getSession();
    }
    // The cities cached around the last position (StopStore).
    public final StopStore getCityStore(){
        return getPoi();
    }
    public final StopsWrapper getStopsWrapper(){
        return getWeather();
    }
    public final ServerPreferences getProfile(){
        return getTraffic();
    }
    public final ServerPreferences getSettings(){
        return getTraffic();
    }
    // The preferences whose local edits StartupSyncTask syncs.
    public final ServerPreferences getSettingsManager(){
        return getTraffic();
    }
    // The stored route times and connected flag that the stop sync reads.
    public final StopsWrapper getSyncManager(){
        return getWeather();
    }
    public final LocalizedStrings getConfig(){
        return getRoute();
    }
    public final TypedRecordStore getRecordStore(){
        return getMap();
    }
    public final BrowserNodeStore getNodeStore(){
        return getSearch();
    }
    // The browser node store; BrowserModuleLoader moves the stored responses of record 1019 into it.
    public final BrowserNodeStore getDataStore(){
        return getSearch();
    }
    // The user store the account restore resets (PreferenceController; it copies into it first).
    public final ServerDataSync getUserStore(){
        return getNavigation();
    }
    public final ServerDataSync getDataSync(){
        return getNavigation();
    }
    // The cache that getAudio hands out; after an offline start the sync store is copied into it.
    public final AudioCache getUserData(){
        return getAudio();
    }
    // The app's resource store (AudioHost.getResourceCache); the browser flushes it when it releases its resources.
    public final ResourceStore getResourceCache(){
        return BaseApplication.getInstance().getResourceCache();
    }
}
