package com.fenvovel.app.android;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import com.fenvovel.app.AppContext;
import com.fenvovel.app.AppController;
import com.fenvovel.app.BaseApplication;
import com.fenvovel.app.DisplayUtils;
import com.fenvovel.app.ItemCache;
import com.fenvovel.app.ResourceManager;
import com.fenvovel.app.ThreadRegistry;
import com.fenvovel.framework.audio.AudioPlayer;
import com.fenvovel.framework.audio.AudioSource;
import com.fenvovel.framework.audio.record.AudioRecorder;
import com.fenvovel.framework.audio.record.RecordCallback;
import com.fenvovel.framework.data.ByteMap;
import com.fenvovel.framework.gps.GpsData;
import com.fenvovel.framework.handset.CapabilityQuery;
import com.fenvovel.framework.handset.LifecycleCallback;
import com.fenvovel.framework.handset.PhoneStateHandler;
import com.fenvovel.framework.serverproxy.LookupStore;
import com.fenvovel.framework.stat.Stat;
import com.fenvovel.framework.stat.StatContainer;
import com.fenvovel.framework.trace.TraceLogger;
import com.fenvovel.framework.uilite.ImageComposer;
import com.fenvovel.framework.uilite.android.ScreenHelper;
import com.fenvovel.module.btgps.BtGpsHandler;
import com.fenvovel.module.btgps.android.AndroidBtGpsHandler;
import com.fenvovel.module.entry.bell.SubscriberXmlHandler;
import com.fenvovel.module.nav.easydial.EasyDialHost;
import com.fenvovel.module.nav.easydial.adnroid.AndroidEasyDialHost;
import com.fenvovel.audio.android.NarrowbandAudioFactory;
import com.fenvovel.audio.android.RecorderFactory;
import com.fenvovel.audio.android.WidebandAudioFactory;
import com.fenvovel.serverproxy.ServerProxyRegistry;
import com.fenvovel.serverproxy.wrapper.AddressRecord;

import com.fenvovel.navservice.NavServiceApi;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public final class AndroidPlatform extends BaseApplication implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    private volatile AndroidBtGpsHandler btGps;
    private volatile ImageComposer uiLite;
    Object lock = new Object();

    static {
        new Object();
    }

    public static BaseApplication getInstance() {
        if (sInstance == null) {
            sInstance = new AndroidPlatform();
        }
        return sInstance;
    }

    @Override
    public final PhoneStateHandler getHandset() {
        if (handsetProvider == null) {
            synchronized (sLock) {
                if (handsetProvider == null) {
                    handsetProvider = AppContext.getInstance().getHandsetFactory().createHandset(AndroidDataManager.getInstance().context);
                }
            }
        }

        return handsetProvider;
    }

    @Override
    public final int getScreenWidth() {
        return ScreenHelper.getInstance().getScreenHeight();
    }

    @Override
    public final int getScreenHeight() {
        return ScreenHelper.getInstance().getScreenWidth();
    }

    @Override
    public final void onStartupComplete() {
        BaseApplication app = BaseApplication.getInstance();
        app.initialized = true;
    }

    @Override
    public final ByteMap createStore(CapabilityQuery query, String urlCommand, boolean compress, boolean disconnect, int timeout, boolean proxyBypass, TraceLogger log) {
        return AppContext.getInstance().getDataStore().createSession(query, AndroidDataManager.getInstance(), urlCommand, true, false, timeout, proxyBypass, log);
    }

    @Override
    public final Stat createDeviceStat(StatContainer parent, LookupStore map, String eventId) {
        Stat record = parent.getStatList().createStat(720);
        if (map != null) {
            record.setValue(10202L, map.getValue((byte) 1, (byte) 0));
            if (Integer.parseInt(Build.VERSION.SDK) < 4) {
                record.setValue(10203L, map.getValue((byte) 1, (byte) 1));
            } else {
                record.setValue(10203L, Build.MANUFACTURER);
            }
            record.setValue(10204L, map.getValue((byte) 1, (byte) 3));
            record.setValue(10205L, map.getValue((byte) 1, (byte) 1));
            record.setValue(10206L, map.getValue((byte) 1, (byte) 6));
            record.setValue(10207L, map.getValue((byte) 1, (byte) 2));
        }
        record.setStartTime(AppController.getInstance().startTime);
        record.setValue(10200L, parent.getName());
        record.setValue(10201L, eventId);
        return record;
    }

    @Override
    public final InputStream openResourceStream(String pathName) {
        InputStream stream = null;

        try {
            String fileName = pathName != null && pathName.startsWith("/") ? pathName.substring(1) : pathName;
            stream = AndroidDataManager.getInstance().context.getAssets().open(fileName);
        } catch (IOException e) {
        }

        return stream;
    }

    @Override
    public final String formatName(String pattern, long milliseconds) {
        String output;

        if (!"fr_CA".equalsIgnoreCase(ResourceManager.getInstance().locale)) {
            SimpleDateFormat f = new SimpleDateFormat(pattern);
            output = f.format(new Date(milliseconds));
        } else {
            SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.CANADA_FRENCH);
            output = f.format(new Date(milliseconds));
        }

        return output;
    }

    @Override
    public final boolean saveRecord(AddressRecord data) {
        TelephonyManager tm = (TelephonyManager) AndroidDataManager.getInstance().context.getSystemService("phone");

        GpsData[] array = new GpsData[1];
        array[0] = BaseApplication.getInstance().getGpsProvider().createDefaultFix();
        BaseApplication.getInstance().getGpsService().countSatellitesChecked(1, array, true);
        GpsData gps = array[0];
        if (gps != null) {
            data.setLocation(gps.getLatitude() + "", gps.getLongitude() + "", (System.currentTimeMillis() - gps.getTimestamp() * 10L) + "");
        } else {
            data.setLocation("0", "0", "0");
        }

        CellLocation location = tm.getCellLocation();

        int mcc = -1;
        String networkName = tm.getNetworkOperator();
        if (networkName != null && networkName.length() > 5) {
            mcc = Integer.parseInt(networkName.substring(0, 3));
        }

        data.zip = "" + mcc;

        int phoneType = -1;
        networkName = tm.getNetworkOperator();
        if (networkName != null && networkName.length() > 5) {
            phoneType = Integer.parseInt(networkName.substring(3));
        }

        data.country = "" + phoneType;

        data.notes = "" + tm.getNetworkType();

        phoneType = tm.getPhoneType();
        switch (phoneType) {
        case TelephonyManager.PHONE_TYPE_NONE:
            phoneType = 0;
            break;
        case TelephonyManager.PHONE_TYPE_GSM:
            phoneType = 2;
            break;
        default:
            if(Integer.parseInt(Build.VERSION.SDK) >= 5){
                if(phoneType == TelephonyManager.PHONE_TYPE_CDMA){
                    phoneType = 1;
                }
            }
            break;
        }
        data.extra = phoneType + "";

        if (location instanceof GsmCellLocation) {
            GsmCellLocation gsm = (GsmCellLocation)location;
            data.email = (gsm.getCid() >> 16) + "";
            data.url = gsm.getCid() % 0x10000 + "";
            data.phone = gsm.getLac() + "";
        } else if(Integer.parseInt(Build.VERSION.SDK) >= 5){
            if ((location instanceof CdmaCellLocation)) {
                CdmaCellLocation cdma = (CdmaCellLocation)location;
                data.email = cdma.getNetworkId() + "";
                data.url = cdma.getBaseStationId() + "";
                data.phone = cdma.getSystemId() + "";
            }
        }

        return true;
    }

    @Override
    public final String getDeviceId() {
        TelephonyManager tm = (TelephonyManager) ((Activity) AndroidDataManager.getInstance().context).getSystemService("phone");
        return tm.getDeviceId();
    }

    private static final String SUBSCRIBER_ID_KEY = "com.fenvovel.app.android.bell.subid";
    private static final String SUBSCRIBER_ID_URL = "http://subscriber-info.example:8180/subid;appId=YOUR_APP_ID";

    @Override
    public final String getSubscriberId() {
        String result = null;
        if (System.getProperty(SUBSCRIBER_ID_KEY) != null) {
            result = System.getProperty(SUBSCRIBER_ID_KEY);
        } else {
            InputStream source = null;
            
            try {
                try {
                    BaseApplication.getInstance().getHandset().suspendWifi();
                    // The servers setting (as ServerConfig reads it) points the subscriber service at the servers on this machine.
                    String servers = System.getProperty("com.fenvovel.app.android.servers");
                    URL url = new URL(servers != null && servers.length() > 0
                            ? "http://" + servers + SUBSCRIBER_ID_URL.substring(SUBSCRIBER_ID_URL.indexOf("/subid")) : SUBSCRIBER_ID_URL);
                    // namespace-aware: SubscriberXmlHandler matches the elements by their local names
                    SAXParserFactory factory = SAXParserFactory.newInstance();
                    factory.setNamespaceAware(true);
                    SAXParser parser = factory.newSAXParser();
                    XMLReader reader = parser.getXMLReader();
                    try {
                        reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                        reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                    } catch (SAXException e) {
                        // the parser does not support switching these features
                    }
                    SubscriberXmlHandler xmlHandler = new SubscriberXmlHandler();
                    reader.setContentHandler(xmlHandler);
                    source = url.openStream();
                    reader.parse(new InputSource(source));     
                    result = xmlHandler.subscriber.subId;
                } catch (Exception e) {
                    //use default service 
                    result = ServerProxyRegistry.getInstance().getMap().getString(101042);
                } finally {
                    if (result != null) {
                        System.setProperty(SUBSCRIBER_ID_KEY, new String(result));
                    }

                    if (source != null) {
                        try {
                            source.close();
                        } catch (IOException e) {
                            // ignore. nothing can do here.
                        }
                    }

                    BaseApplication.getInstance().getHandset().resumeWifi();
                }
            } catch (Throwable t) {
                result = null;
            }
        }
        return result;
    }

    @Override
    public final void onResume() {
        ThreadRegistry.getThread(8).addJob(new ResetBeepTask());
    }

    @Override
    public final BtGpsHandler getBtGpsModule() {
        if (btGps == null) {
            synchronized (sLock) {
                if (btGps == null) {
                    btGps = new AndroidBtGpsHandler();
                }
            }
        }
        return btGps;
    }

    @Override
    public final EasyDialHost getEasyDialModule() {
        return new AndroidEasyDialHost();
    }

    @Override
    public final ImageComposer getUiLite() {
        if (uiLite == null) {
            synchronized (sLock) {
                if (uiLite == null) {
                    ImageComposer composer = new ImageComposer();
                    composer.setup(ItemCache.getInstance().getItem(2), AppContext.getInstance().getDataStore().getBitOps(), AppContext.getInstance().getScreen());
                    uiLite = composer;
                }
            }
        }

        return uiLite;
    }

    @Override
    public final NavServiceApi getNavServiceApi() {
        if (navService == null) {
            synchronized (sLock) {
                if (navService == null) {
                    navService = new NavServiceApi(AndroidDataManager.getInstance().context);
                }
            }
        }

        return navService;
    }

    @Override
    public final AudioRecorder getRecorder() {
        if (recorder == null) {
            synchronized (sLock) {
                if (recorder == null) {
                    RecordCallback factory = AppContext.getInstance().getRecorder();
                    if (factory instanceof RecorderFactory) {
                        RecorderFactory recorderFactory = (RecorderFactory) factory;
                        AudioRecorder localRecorder = recorderFactory.createRecorder(AndroidDataManager.getInstance().context, ThreadRegistry.getThread(4), this);
                        localRecorder.setMode(1);
                        localRecorder.setTimeout(0);
                        recorder = localRecorder;
                    }
                }
            }
        }

        return recorder;
    }

    @Override
    public final int getDensityDpi() {
        return Integer.parseInt(Build.VERSION.SDK) >= 4 ? DisplayUtils.getDensityDpi() : 0;
    }

    @Override
    public final String getProductName() {
        return "ANDROID";
    }

    @Override
    public final String getSimSerialNumber() {
        TelephonyManager tm = (TelephonyManager) AndroidDataManager.getInstance().context.getSystemService("phone");
    return tm.getSimSerialNumber();
    }

    @Override
    public final void reopenDatabase() {
        // BlobTable holds this lock for each use of the handle, so none sees it closed.
        synchronized (AndroidDataManager.getInstance()) {
            AndroidDataManager.getInstance().closeDatabase();
            AndroidDataManager.getInstance().openDatabase();
        }
    }

    @Override
    public final void vibrate() {
        try {
            this.getHandset().vibrate(300);
        } catch (Exception e) {
            // ignore.
        }
    }

    @Override
    public final void playEndBeep() {
        ThreadRegistry.getThread(6).addJob(new BeepEndTask(this));
    }

    @Override
    public final void waitForAudioStop() {
        AudioPlayer player = BaseApplication.getInstance().getAudioPlayer();
        if (null != player) {
            player.stop();
            int timeoutCounter = 0;
            while (player.isPlaying() && timeoutCounter < 4) {
                timeoutCounter++;
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                }
            }
        }
    }

    @Override
    public final void applyLocale() {
        Locale locale = Locale.US;
        String[] segments = ResourceManager.getInstance().locale.split("_");
        if (segments != null) {
            if (segments.length > 1)
                locale = new Locale(segments[0], segments[1]);
            else
                locale = new Locale(segments[0]);
        }

        try {
            Locale.setDefault(locale);
            Configuration configuration = new Configuration();
            configuration.locale = locale;

            AndroidDataManager.getInstance().context.getResources().updateConfiguration(configuration, null);
        } catch (Exception e) {
            // do nothing
        }
    }

    @Override
    public final boolean isGpsEnabled() {
        return ((LocationManager) AndroidDataManager.getInstance().context.getSystemService(Context.LOCATION_SERVICE)).isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    @Override
    public final void onCompletion(MediaPlayer mp) {
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    @Override
    public final boolean onError(MediaPlayer mp, int what, int extra) {
        synchronized (lock) {
            lock.notifyAll();
        }
        return true;
    }

    @Override
    public final AudioPlayer getAudioPlayer() {
        ServerProxyRegistry.getInstance();
        AudioPlayer result = null;
        if (ServerProxyRegistry.getInstance().getTraffic() != null) {
            synchronized (sLock) {
                if (audioController == null) {
                    Context context = AndroidDataManager.getInstance().context;

                    AudioSource source = AppContext.getInstance().getDefaultAudioPlayer();
                    if (source instanceof NarrowbandAudioFactory) {
                        NarrowbandAudioFactory factory = (NarrowbandAudioFactory) source;
                        factory.setContext(context);
                    } else if (source instanceof WidebandAudioFactory) {
                        WidebandAudioFactory factory = (WidebandAudioFactory) source;
                        factory.setContext(context);
                    }

                    audioController = AppContext.getInstance().getDefaultAudioPlayer().open(this, ThreadRegistry.getThread(4), getDataFactory(),
                            this.getBitOps(), ServerProxyRegistry.getInstance().getAudio(),
                            ServerProxyRegistry.getInstance().getTraffic().getInt(18) == 0);
                    if (this.audioController instanceof LifecycleCallback) {
                        LifecycleCallback callback = (LifecycleCallback) audioController;
                        getHandset().addLifecycleListener(callback);
                    }
                }

                if (ServerProxyRegistry.getInstance().getTraffic().getInt(3) != 0) {
                	audioController.setLooping(true);
                } else {
                	audioController.setLooping(false);
                }
                result = audioController;
            }
        }
        return result;
    }
}
