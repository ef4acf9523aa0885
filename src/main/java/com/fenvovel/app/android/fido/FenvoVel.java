/*
 * Main activity that, on its first start, wires Android implementations into the app-wide
 * singleton registries, picks region-specific resource and module handlers, settles the locale and
 * device label, and starts the app controller. onCreate registers the exit receiver and publishes
 * the static instance. The debugMode flag, set true by the first onStart, both limits that setup
 * to one run and makes a later onCreate exit early. There are two exit routes: an EXIT_APP intent
 * kills the process at once, while onRestart during a busy controller shows dialog 1000 and hands
 * off to ExitDelayRunnable.
 */
package com.fenvovel.app.android.fido;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.fenvovel.app.ActionTask;
import com.fenvovel.app.AppController;
import com.fenvovel.app.BaseApplication;
import com.fenvovel.app.DataStoreRegistry;
import com.fenvovel.app.ResourceManager;
import com.fenvovel.app.ThreadRegistry;
import com.fenvovel.app.AppContext;
import com.fenvovel.app.CommManager;
import com.fenvovel.app.ItemCache;
import com.fenvovel.app.AppHolder;
import com.fenvovel.app.android.AndroidAppController;
import com.fenvovel.app.android.AndroidDataManager;
import com.fenvovel.app.android.AppBase;
import com.fenvovel.app.android.AppConfigLoader;
import com.fenvovel.app.android.AndroidPlatform;
import com.fenvovel.app.android.AndroidSettings;
import com.fenvovel.app.android.GpsStateController;
import com.fenvovel.app.android.LayoutSizeProvider;
import com.fenvovel.app.android.ModuleFactory;
import com.fenvovel.app.android.ServerConfig;
import com.fenvovel.app.android.ServiceProvider;
import com.fenvovel.app.android.TimingConfig;
import com.fenvovel.app.android.boost.BoostResourceManager;
import com.fenvovel.app.android.bell.BellModule;
import com.fenvovel.app.android.rogers.RogersPreferenceModule;
import com.fenvovel.app.android.sprint.SprintPreferenceModule;
import com.fenvovel.app.android.tmo.TmoFlowModule;
import com.fenvovel.app.android.tmo.TmoPreferenceModule;
import com.fenvovel.app.android.uscc.UsccHandler;
import com.fenvovel.app.android.AndroidShortcutHandler;
import com.fenvovel.app.shortcutapp.ShortcutManager;
import com.fenvovel.browsercore.framework.BrowserCore;
import com.fenvovel.address.AddressFactory;
import com.fenvovel.address.ExtendedAddressFactory;
import com.fenvovel.comm.NetworkWarmer;
import com.fenvovel.framework.ui.android.Callback;
import com.fenvovel.framework.ui.ComponentRegistry;
import com.fenvovel.framework.uilite.android.ScreenHelper;
import com.fenvovel.framework.uilite.android.UiThreadDispatcher;
import com.fenvovel.framework.uilite.Model;
import com.fenvovel.framework.res.ResourceStore;
import com.fenvovel.module.AppSettings;
import com.fenvovel.module.browser.android.AndroidBrowserFramework;
import com.fenvovel.module.entry.plugin.StopPlugin;
import com.fenvovel.module.entry.plugin.android.PluginData;
import com.fenvovel.module.entry.plugin.android.PluginDataManager;
import com.fenvovel.sdk.maitai.MaitaiException;
import com.fenvovel.sdk.maitai.MaitaiSession;
import com.fenvovel.serverproxy.ServerProxyRegistry;
import com.fenvovel.ui.uilite.android.FontSizeProvider;
import com.fenvovel.ui.uilite.android.inner.InnerEditBox;
import com.fenvovel.ui.uilite.android.inner.InnerTextArea;
import com.fenvovel.ui.uilite.android.inner.InnerTextField;
import com.fenvovel.ui.uilite.ScreenHolder;
import com.fenvovel.ui.uilite.UiWidgetFactory;

import java.io.FileInputStream;
import java.util.HashMap;

public class FenvoVel extends AppBase {

    /**
     * Set in onCreate and returned by getInstance; it stays null until an onCreate that does not
     * exit early.
     */
    private static FenvoVel instance;

    /**
     * Exit worker started at most once: onRestart's null check keeps repeated restarts from
     * starting a second thread.
     */
    private Thread exitThread;
    public static boolean exitRequested = false;
    /**
     * True only after onStart has read and split the Resolution_ICS file; it is reset to false
     * before each attempt.
     */
    public static boolean resolutionLoaded = false;

    /**
     * Registered in onCreate for EXIT_APP broadcasts and unregistered in onDestroy.
     */
    private ExitTrigger exitReceiver;
    /**
     * In onStart, chooses between opening a Maitai session and reading plugin data from the launch
     * intent; in onDestroy, decides whether closing the database is skipped.
     */
    protected boolean useMaitai = false;

    public static FenvoVel getInstance() {
        return instance;
    }

    /**
     * Copies the plugin map from the intent extras into the shared plugin-data holder. When that
     * map flags a commute alert, it queues action task 3 on worker thread 1 with the alert's
     * sms_message as the controller label. A value of "TRUE" counts as the flag; "yes" does not.
     * Any exception is swallowed, so a bad intent never interrupts startup, for example a
     * ClassCastException when the extra is not a HashMap or a value is not a String.
     */
    private static void handlePluginIntent(Intent intent) {
        try {
            if (intent != null && intent.getExtras() != null) {
                Object data = intent.getExtras().get("com.fenvovel.plugin.data");
                if (data != null) {
                    PluginDataManager.getInstance().setData((HashMap) data);
                    StopPlugin.setInstance(PluginDataManager.getInstance());
                }
            }
            // The holder is checked even when this intent brought no extras, so plugin data set
            // earlier still counts.
            PluginData pDatas = PluginDataManager.getInstance();

            Object commuteAlertValue = pDatas.data == null ? null : pDatas.data.get("is_commute_alert");
            boolean isCommuteAlert = commuteAlertValue != null && "true".equalsIgnoreCase((String) commuteAlertValue);
            if (isCommuteAlert) {
                try {
                    // Stores the data factory status as a transient flag; a failure here is
                    // ignored so the alert is still queued.
                    BrowserCore.getInstance().putTransientData("TEMP_DISABLE_UPDATE",
                            BaseApplication.getInstance().getDataFactory().getStatus());
                } catch (Exception ex) {

                }
                pDatas = PluginDataManager.getInstance();
                // With no plugin map the label becomes the empty string, not null.
                AppController.getInstance().label = pDatas.data == null ? "" : (String) pDatas.data.get("sms_message");
                ActionTask task = new ActionTask(3);
                ThreadRegistry.getThread(1).addJob(task);

                pDatas = PluginDataManager.getInstance();
                // Removing both keys after queuing means a later call without new extras does not
                // act on the same alert again.
                if (pDatas.data != null) {
                    pDatas.data.remove("is_commute_alert");
                    pDatas.data.remove("sms_message");
                }
            }
        } catch (Exception t) {
        }
    }

    @Override
    protected final boolean handleKeyDown(int keyCode) {
        // Claims key code 4 on press; every other key code returns false.
        return keyCode == 4;
    }

    @Override
    protected final boolean handleKeyUp(int keyCode) {
        // Mirrors handleKeyDown, so the press and the release of key code 4 are treated alike.
        return keyCode == 4;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The pending screen gets the result once and the reference is then cleared, so a later
        // result does not reach it.
        if (screenStack != null) {
            screenStack.onActivityResult(requestCode, data);
            screenStack = null;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onContextMenuClosed(Menu menu) {
        View view = getCurrentFocus();
        // After a context menu closes, an in-app text field, text area or edit box that still has
        // focus loses it and stops taking focus in touch mode; other views keep their focus.
        if ((view instanceof InnerTextField) || (view instanceof InnerTextArea) || (view instanceof InnerEditBox)) {
            view.setFocusableInTouchMode(false);
            view.clearFocus();
        }
    }

    @Override
    public final void applyConfiguration(Configuration configuration) {
        // A callback is posted to the UI thread only when there is a current screen with a
        // listener and ScreenHelper reports an orientation different from lastOrientation. Errors
        // from the comparison or the post are ignored, and the base configuration handling then
        // runs.
        if (currentScreen != null && currentScreen.getListener() != null) {
            final int orientation = ScreenHelper.getInstance().isLandscape();
            try {
                if (lastOrientation != orientation) {
                    UiThreadDispatcher.getInstance().postAction(new OrientationChangeCallback(orientation));
                }

            } catch (Throwable localThr) {}
        }
        super.applyConfiguration(configuration);
    }

    /**
     * Callback posted on an orientation change; execute notifies the controller's stateCallback
     * when one is set. It also carries static helpers that treat a long as two separate 32-bit
     * halves.
     */
    public static class OrientationChangeCallback implements Callback {
        private int density;

        public OrientationChangeCallback() {
        }

        OrientationChangeCallback(int density) {
            this.density = density;
        }

        /**
         * Packs high into the upper 32 bits and low, taken as unsigned, into the lower 32. The
         * mask stops a negative low from filling the upper half with ones: packLongs(1, -1) is
         * 0x1FFFFFFFF.
         */
        public static long packLongs(int high, int low) {
            return ((long) high) << 32
                    | 4294967295l & low;
        }

        public static long divideLong(long value,
                int divisor) {
            // Divides each half as a signed int and repacks the results. For example,
            // packLongs(10, 6) divided by 2 gives packLongs(5, 3). A divisor of 0 throws
            // ArithmeticException.
            return packLongs((int) (value >> 32) / divisor,
                    (int) (4294967295l & value) / divisor);
        }

        public static long addLongs(long a, long b) {
            // Adds half by half: the upper halves add directly, and the lower halves add modulo
            // 2^32, so a carry never spills upward. For example, packLongs(1, -1) plus
            // packLongs(2, 1) gives packLongs(3, 0).
            return (a & (~4294967295l))
                    + (b & (~4294967295l))
                    + (4294967295l & ((4294967295l & a) + (4294967295l & b)));
        }

        public static void divideEach(long[] values,
                int divisor) {
            // Replaces each element in place with its half-by-half quotient; an empty array is
            // left unchanged.
            for (int i = 0; i < values.length; i++) {
                values[i] = divideLong(values[i], divisor);
            }
        }

        public static void divideEachLong(long[] values,
                long amount) {
            // Adds amount to each element in place through addLongs, keeping the two halves
            // separate.
            for (int i = 0; i < values.length; i++) {
                values[i] = addLongs(values[i], amount);
            }

        }

        public static long subtractLongs(long a, long b) {
            // Subtracts half by half; a borrow in the lower half wraps within it instead of
            // reaching the upper half. For example, packLongs(5, 0) minus packLongs(2, 1) gives
            // packLongs(3, -1).
            return (a & (~4294967295l))
                    - (b & (~4294967295l))
                    + (4294967295l & ((4294967295l & a) - (4294967295l & b)));
        }

        public static void subtractEach(long[] values, long amount) {
            // Subtracts amount from each element in place through subtractLongs.
            for (int i = 0; i < values.length; i++) {
                values[i] = subtractLongs(values[i], amount);
            }

        }

        @Override
        public final void execute() {
            if (AppController.getInstance().stateCallback != null) {
                AppController.getInstance().stateCallback.onStateChanged();
            }
        }
    }

    @Override
    public final void showScreen(Model screen, View view) {
        // While the controller is busy, an empty layout replaces the requested screen. Otherwise
        // the screen is shown and SQLite is asked to free spare memory, with any failure ignored.
        if (AppController.getInstance().busy) {
            setContentView(new LinearLayout(this));
        } else {
            super.showScreen(screen, view);
            try {
                SQLiteDatabase.releaseMemory();
            } catch (Throwable localThrowable) {
            }
        }
    }

    @Override
    public void onCreate(Bundle savedBundle) {
        // The first onStart sets debugMode to true. When it is already true here, the database is
        // closed and the process exits instead of building the activity.
        if (debugMode) {
            try {
                AndroidDataManager.getInstance().closeDatabase();
            } catch (Throwable localThrowable) {
            }
            System.exit(0);
        } else {
            super.onCreate(savedBundle);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            exitReceiver = new ExitTrigger();
            IntentFilter filter = new IntentFilter("com.fenvovel.intent.action.EXIT_APP");
            registerReceiver(exitReceiver, filter);
            // The static instance is published only after the receiver is registered.
            instance = this;
        }

    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        // Id 1000 is the exiting progress dialog that onRestart shows while the controller is
        // busy; every other id yields null.
        if (id == 1000) {
            dialog = new ProgressDialog(this);
            // For Rogers, Fido and BellMob the message comes from resource string 28000. Without
            // that string it falls back to French when the device locale starts with fr, as in
            // fr_CA, and to English otherwise. Every other region gets the English text.
            if ("Rogers".equalsIgnoreCase(AppSettings.getInstance().region) ||
                    "Fido".equalsIgnoreCase(AppSettings.getInstance().region) ||
                    "BellMob".equalsIgnoreCase(AppSettings.getInstance().region)) {

                ResourceStore store = BaseApplication.getInstance().getResourceStore();
                if (store != null && store.getString(28000) != null) {
                    ((ProgressDialog) dialog).setMessage(store.getString(28000));
                } else { // no resource string, so the message follows the device locale
                    Configuration config = AndroidDataManager.getInstance().context
                            .getResources().getConfiguration();
                    if (config.locale.toString().startsWith("fr")) {
                        ((ProgressDialog) dialog).setMessage("Fermeture de l'application...");
                    } else {
                        ((ProgressDialog) dialog).setMessage("Application is exiting...");
                    }
                }
            } else {
                ((ProgressDialog) dialog).setMessage("Application is exiting...");
            }
            // Both cancel and dismiss send the task to the background rather than finishing the
            // activity.
            dialog.setOnCancelListener(new BackOnCancelListener(this));
            dialog.setOnDismissListener(new BackOnDismissListener(this));

        }
        return dialog;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // With a Maitai session the database is left open. Both steps share one catch, so an
            // exception from closeDatabase also skips unregistering the receiver.
            if (useMaitai) {
                //Nothing
            } else
                AndroidDataManager.getInstance().closeDatabase();
            if (exitReceiver != null) {
                unregisterReceiver(exitReceiver);
            }
        } catch (Throwable localThrowable) {
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Passes the low-memory notice on to the controller after the base handling.
        AppController.getInstance().onLowMemory();
    }

    @Override
    public void onNewIntent(Intent intent) {
        String action = intent.getAction();
        // An EXIT_APP intent kills the process at once, with no exit dialog or delay. Any other
        // intent, including one with no action, goes to the plugin-data handler.
        if ("com.fenvovel.intent.action.EXIT_APP".equalsIgnoreCase(action)) {
            android.os.Process.killProcess(android.os.Process.myPid());
        } else {
            handlePluginIntent(intent);
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // While the controller is busy, the exiting dialog is shown and a single ExitDelayRunnable
        // thread is started. When the controller is not busy, it is shut down instead.
        if (AppController.getInstance().busy) {
            showDialog(1000);
            if (exitThread == null) {
                exitThread = new Thread(new ExitDelayRunnable(this));
                exitThread.start();
            }
        } else {
            AppController.getInstance().shutdown();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // debugMode is set before any setup step, so if this block fails partway it is not run
        // again on the next start.
        if (!debugMode) // New App Instance started
        {
            debugMode = true;
            // Load resolution info 
            FileInputStream inputStream = null;
            try {

                // On API 14 and above, the Resolution_ICS file is read as text and split on "_":
                // the first part becomes source and the second becomes route, so "a_b" gives
                // source a and route b. A missing file, or text without "_", throws before either
                // value is set; the exception is swallowed and resolutionLoaded stays false.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    resolutionLoaded = false;
                    inputStream = this.openFileInput("Resolution_ICS");
                    StringBuffer buffer = new StringBuffer("");
                    byte[] b = new byte[1024];
                    while (inputStream.read(b) != -1) {
                        buffer.append(new String(b));
                    }

                    // trim strips the NUL characters that fill the unused rest of the 1024-byte
                    // block when the file is shorter than that.
                    String[] inputInfo = buffer.toString().trim().split("_");
                    AppSettings.getInstance().route = inputInfo[1];
                    AppSettings.getInstance().source = inputInfo[0];
                    resolutionLoaded = true;
                }
            } catch (Exception e) {

            } finally {
                if (inputStream != null)
                    try {
                        inputStream.close();
                    } catch (Exception e) {
                    }
            }
            // From here on the data manager's context is this activity; the locale check below,
            // the exit dialog and ExitDelayRunnable read it back through the data manager.
            AndroidDataManager.getInstance().context = this;
            AppConfigLoader.loadAppConfig();

            // The database is opened only when none is open yet.
            if (AndroidDataManager.getInstance().database == null) {
                AndroidDataManager.getInstance().openDatabase();
            }
            // Installs the Android implementations into the shared singleton registries; these
            // setters run before any of the getInstance calls on the same registries further down.
            AddressFactory.setInstance(ExtendedAddressFactory.getInstance());
            BrowserCore.setInstance(AndroidBrowserFramework.getInstance());
            ComponentRegistry.getInstance().setProvider(new LayoutSizeProvider());
            ItemCache.setInstance(TimingConfig.getInstance());
            AppController.setInstance(AndroidAppController.getInstance());
            UiThreadDispatcher.getInstance().setActivity(this);
            UiThreadDispatcher.getInstance().setActivity(this);
            CommManager.setInstance(ServerConfig.getInstance());
            AppContext.setInstance(ServiceProvider.getInstance());
            BaseApplication.setInstance(AndroidPlatform.getInstance());
            ShortcutManager.setInstance(AndroidShortcutHandler.getInstance());
            // The action URLs the start's requests look up (Startup, SyncResource, ...), as the map
            // prefetch service loads them after the same set-up.
            CommManager.getInstance().loadServiceLocators();

            // Check to flush data
            boolean bInitData = false;
            // Key 1042 of the stored proxy map holds the debugEnabled value saved on an earlier
            // run, as "true" or "false". When that key is absent, or its value differs from the
            // current setting, six data stores are flushed; for example, a stored "false" with
            // debugEnabled now true causes a flush. The current value is then written back and
            // saved.
            String debugMode = ServerProxyRegistry.getInstance().getMap().get(1042);
            if (debugMode == null) {
                bInitData = true;
            } else {
                boolean bDebugEnabled = "true".equals(debugMode);
                if (bDebugEnabled != AppSettings.getInstance().debugEnabled) {
                    bInitData = true;
                }
            }

            if (bInitData) {
                DataStoreRegistry.getStore(34).flush();
                DataStoreRegistry.getStore(35).flush();
                DataStoreRegistry.getStore(3).flush();
                DataStoreRegistry.getStore(4).flush();
                DataStoreRegistry.getStore(0).flush();
                DataStoreRegistry.getStore(15).flush();
            }

            ServerProxyRegistry.getInstance().getMap().put(1042, "" + AppSettings.debugEnabled);
            ServerProxyRegistry.getInstance().getMap().save();

            // Region names are matched ignoring case. Sprint, Boost, T-Mobile, USCC, Rogers and
            // Fido each get their own resource manager; any other region, including a null one,
            // gets AndroidSettings.
            if ("SprintPCS".equalsIgnoreCase(AppSettings.getInstance().region))
                ResourceManager.setInstance(SprintPreferenceModule.getInstance());
            else if ("Boost".equalsIgnoreCase(AppSettings.getInstance().region))
                ResourceManager.setInstance(BoostResourceManager.getInstance());
            else if ("T-Mobile".equalsIgnoreCase(AppSettings.getInstance().region))
                ResourceManager.setInstance(TmoPreferenceModule.getInstance());
            else if ("USCC".equalsIgnoreCase(AppSettings.getInstance().region))
                ResourceManager.setInstance(UsccHandler.getInstance());
            else if ("Rogers".equalsIgnoreCase(AppSettings.getInstance().region))
                ResourceManager.setInstance(RogersPreferenceModule.getInstance());
            else if ("Fido".equalsIgnoreCase(AppSettings.getInstance().region))
                ResourceManager.setInstance(AndroidFidoResourceManager.getInstance());
            else
                ResourceManager.setInstance(AndroidSettings.getInstance());

            // Only T-Mobile and BellMob get their own flow module. Every other region uses the
            // Android ModuleFactory imported above, installed into the module package's registry
            // of the same name.
            if ("T-Mobile".equalsIgnoreCase(AppSettings.getInstance().region)) {
                com.fenvovel.module.ModuleFactory.setInstance(TmoFlowModule.getInstance());
            } else if ("BellMob".equalsIgnoreCase(AppSettings.getInstance().region)) {
                com.fenvovel.module.ModuleFactory.setInstance(BellModule.getInstance());
            } else {
                com.fenvovel.module.ModuleFactory.setInstance(ModuleFactory.getInstance());
            }

            // The GPS state controller takes this activity as its display and then also serves as
            // the app holder.
            GpsStateController.getController().display = this;
            AppHolder.setInstance(GpsStateController.getController());

            FontSizeProvider fontsizeProvider = FontSizeProvider.getInstance();
            // When no font size provider exists, ScreenHelper keeps its previous instance.
            if (fontsizeProvider != null) {
                ScreenHelper.instance = fontsizeProvider;
            }

            // For Rogers, Fido and BellMob, a non-empty stored session key becomes the resource
            // locale. Otherwise the device locale decides: fr_CA in any case gives fr_CA, and
            // everything else, fr_FR included, gives en_CA. That choice is then written into a
            // profile request.
            if ("Rogers".equalsIgnoreCase(AppSettings.getInstance().region)
                    || "Fido".equalsIgnoreCase(AppSettings.getInstance().region)
                    || "BellMob".equalsIgnoreCase(AppSettings.getInstance().region)) {
                if (BaseApplication.getInstance().getStoredSessionKey() != null &&
                        BaseApplication.getInstance().getStoredSessionKey().length() > 0) {
                    ResourceManager.getInstance().locale = BaseApplication.getInstance().getStoredSessionKey();
                } else {
                    Configuration config = AndroidDataManager.getInstance().context
                            .getResources().getConfiguration();
                    if (config.locale.toString().equalsIgnoreCase("fr_CA")) {
                        ResourceManager.getInstance().locale = "fr_CA";
                    } else {
                        ResourceManager.getInstance().locale = "en_CA";
                    }
                    BaseApplication.getInstance().getServerProxyFactory()
                            .createProfileRequest(BaseApplication.getInstance().getDataFactory())
                            .putValue((byte) 0,
                                    (byte) 4,
                                    ResourceManager.getInstance().locale);
                }
            }

            // UI widgets receive the platform and the app context's screen, both installed in the
            // registries above.
            UiWidgetFactory.getInstance().setDependencies(AndroidPlatform.getInstance(),
                    AppContext.getInstance().getScreen());
            ScreenHolder.setScreen(FontSizeProvider.getInstance());
            StopPlugin.setInstance(PluginDataManager.getInstance());
            // The Android GPS reader gets its context here, once the GPS service exists (nothing
            // else hands it one, and without it no fix reaches the app).
            BaseApplication.getInstance().getGpsService();
            ((com.fenvovel.gps.android.AndroidGpsProvider) com.fenvovel.gps.android.AndroidGpsProvider.getInstance()).attachContext(this, true);

            // When paused, the label is the device name; a generic device without an ID also gets
            // its screen size appended, as in generic480X800. A value stored under key 1035 then
            // overrides the label either way, so the GT-P1000R check below sees the final label.
            if (AppSettings.getInstance().paused) {
                String deviceModel = Build.DEVICE;
                FontSizeProvider helper = FontSizeProvider.getInstance();
                if (deviceModel.equalsIgnoreCase("generic") &&
                        AppConfigLoader.hasNoDeviceId()) {
                    deviceModel = deviceModel + helper.getScreenWidth() + "X" + helper.getScreenHeight();
                }
                AppSettings.getInstance().label = deviceModel;
            }
            if (ServerProxyRegistry.getInstance().getMap().get(1035) != null) {
                AppSettings.getInstance().label = ServerProxyRegistry.getInstance().getMap().get(1035);
            }

            // the GT-P1000R on Rogers and T-Mobile gets the flag turned off
            if (("Rogers".equalsIgnoreCase(AppSettings.getInstance().region) || "T-Mobile".equalsIgnoreCase(AppSettings.getInstance().region)) &&
                    "GT-P1000R".equalsIgnoreCase(AppSettings.getInstance().label)) {
                AppSettings.getInstance().trace = false;
            }

            // With Maitai, a session is opened with this activity as its listener. A
            // MaitaiException returns at once, so the controller is not started, and because
            // debugMode is already true a later onStart does not retry. Without Maitai, plugin
            // data is taken from the launching intent.
            if (useMaitai) {
                try {
                    MaitaiSession session = AppContext.getInstance().getMaitaiClient().createSession();
                    session.setListener(this);
                    session.connect();

                } catch (MaitaiException maie) {
                    return;
                }
            } else
                handlePluginIntent(getIntent());

            // The controller starts last, with a null argument array, after all the wiring above.
            AppController.getInstance().start((String[]) null);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // The controller's activate runs each time the activity stops, after the base onStop.
        AppController.getInstance().activate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        boolean bResult = super.onTouchEvent(motionEvent);
        // Every touch, like every trackball event below, starts the network warmer; the base
        // result is returned unchanged.
        NetworkWarmer.getInstance().start();
        return bResult;
    }

    @Override
    public boolean onTrackballEvent(MotionEvent motionEvent) {
        boolean bResult = super.onTrackballEvent(motionEvent);
        NetworkWarmer.getInstance().start();
        return bResult;
    }

}
