/*
 * Runs the startup sequence as a task that is also the browser loader's progress listener. run may
 * perform a reset marked by a file, then calls activity.onStart, loads menu labels and hands over
 * to runStartup. runStartup checks device capabilities and takes one of two paths. The low-memory
 * path only waits and notifies the flow host. The full path saves the screen resolution, cycles
 * the activity, starts the browser loader, sets up stats and starts the stat and GPS threads. stop
 * sets a flag that the later steps check, so an interrupted startup skips the remaining work.
 */
package com.fenvovel.module.entry;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

import com.fenvovel.app.BaseApplication;
import com.fenvovel.app.DataStoreRegistry;
import com.fenvovel.app.ResourceManager;
import com.fenvovel.app.android.fido.FenvoVel;
import com.fenvovel.app.shortcutapp.ShortcutManager;
import com.fenvovel.browsercore.framework.BrowserCore;
import com.fenvovel.framework.audio.AudioHost;
import com.fenvovel.framework.handset.CapabilityQuery;
import com.fenvovel.framework.serverproxy.LookupStore;
import com.fenvovel.framework.stat.Stat;
import com.fenvovel.framework.stat.StatContainer;
import com.fenvovel.framework.stat.StatHolder;
import com.fenvovel.framework.thread.Task;
import com.fenvovel.framework.uilite.Slider;
import com.fenvovel.framework.uilite.android.ScreenHelper;
import com.fenvovel.location.LocationFix;
import com.fenvovel.module.AppSettings;
import com.fenvovel.module.browser.ProgressListener;
import com.fenvovel.module.flow.FlowConstants;
import com.fenvovel.serverproxy.ServerProxyRegistry;
import com.fenvovel.stat.StatFactory;
import com.fenvovel.stat.StatManager;

import java.io.FileInputStream;
import java.io.FileOutputStream;

public final class StartupFlow2 implements Task, ProgressListener {
    /**
     * Host whose device, capability queries and lifecycle calls drive startup.
     */
    AudioHost activity;
    private boolean stopped;
    private boolean busy;
    /**
     * Given this object both as stop-checking task and as progress listener, so browser loading
     * polls isStopped and reports through setProgress here.
     */
    private BrowserModuleLoader browserLoader;
    private StartupFlow flowHost;
    private ScreenHelper resolutionView;

    /**
     * Construction time; the low-memory path pads its wait to at least 2000 ms after this.
     */
    private long startTime = 0;
    public StartupFlow2(AudioHost activity, StartupFlow flowControl) {
        this.activity = activity;
        flowHost = flowControl;
        browserLoader = new BrowserModuleLoader(this, this);
        startTime = System.currentTimeMillis();
    }

    /**
     * Writes latitude and longitude as strings into stat values 10101 and 10102 only when a fix
     * with a position exists; otherwise the stat is left unchanged.
     */
    static void addLocationStats(Stat statItem) {
        LocationFix fix = BaseApplication.getInstance().getLocationClient().getLocation();
        if (fix != null && fix.getPosition() != null) {
            statItem.setValue(10101L,
                    "" + fix.getPosition().getLatitude());
            statItem.setValue(10102L,
                    "" + fix.getPosition().getLongitude());
        }
    }

    @Override
    public void stop() {
        // Also marks the application's startup as interrupted and stops the loader's browser task.
        stopped = true;
        BaseApplication.getInstance().startupInterrupted = true;
        if (browserLoader != null) {
            browserLoader.stop();
        }
    }


    /*Saves the screen resolution of the current orientation
    unless one is already stored for it*/
    private void saveResolution(){
		// Landscape (width greater than height) fills route, otherwise source, each as
		// "width-height"; e.g. 1280 by 720 stores "1280-720" in route. A blank value counts as
		// unset, and a stored one is kept.
		int width = resolutionView.getScreenWidth();
		int height = resolutionView.getScreenHeight();
		String prevHeight = AppSettings.getInstance().route;
		String prevWidth = AppSettings.getInstance().source;
		if(width>height){
			if(prevHeight==null||prevHeight.trim().length()==0){
				AppSettings.getInstance().route = width
						+ "-" + height;
			}
		}
		else {
			if(prevWidth==null||prevWidth.trim().length()==0){
				AppSettings.getInstance().source = width
						+ "-" + height;
			}
		}

    }

    public void runStartup(boolean loadBrowser) {

        CapabilityQuery cap = activity.getDevice();
        // The flag lowers the threshold, so a capability reporting exactly 998 counts as low only
        // when keyReducedLimit is not set.
        final int limit = flowHost.isSet(EntryKeys.keyReducedLimit) ? 998 : 999;
        boolean lowMemory = false;
        if (cap != null) {
            // Every capability is queried, any one below the limit counts
            lowMemory = AppSettings.getInstance().checkJava && cap
                    .queryCapability(1) < limit;
            lowMemory = AppSettings.getInstance().checkRender && cap
                    .queryCapability(2) < limit || lowMemory;
            lowMemory = cap.queryCapability(3) < limit || lowMemory;
            lowMemory = cap.queryCapability(4) < limit || lowMemory;
            lowMemory = cap.queryCapability(5) < limit || lowMemory;
            lowMemory = cap.queryCapability(10) < limit || lowMemory;
            lowMemory = cap.queryCapability(6) < limit || lowMemory;
            lowMemory = cap.queryCapability(7) < limit || lowMemory;
            lowMemory = cap.queryCapability(8) < limit || lowMemory;
            lowMemory = cap.queryCapability(9) < limit || lowMemory;
            lowMemory = cap.queryCapability(11) < limit || lowMemory;
            lowMemory = cap.queryCapability(12) < limit || lowMemory;
            lowMemory = cap.queryCapability(13) < limit || lowMemory;
        }
        // Low-memory path: resources switch to mode 1, and unless keySkipInit is set it sleeps
        // until 2000 ms after construction, then 1500 ms more. E.g. built 600 ms ago, it sleeps
        // 1400 then 1500. It then only notifies the flow host and skips everything in the else
        // branch.
        if (lowMemory) {
            try {
                ResourceManager.getInstance().setMode(1);
                if (!flowHost.isSet(FlowConstants.keySkipInit)) {
                    long diffTime = System.currentTimeMillis() - startTime;
                    if (diffTime < 2000) {
                        Thread.sleep(2000 - (System.currentTimeMillis() - startTime));
                    }
                    Thread.sleep(1500);
                }

            } catch (Exception e) {
            }
            flowHost.notifyStatus();
        } else {
            try {
                // The full path always waits 1500 ms first.
                Thread.sleep(1500);
                // Store the screen resolution of both orientations
				if(Build.VERSION.SDK_INT >= 14 && !FenvoVel.resolutionLoaded){
					resolutionView = ScreenHelper.getInstance();
					resolutionView.setContext(FenvoVel.getInstance());
					saveResolution();
					if (FenvoVel.getInstance().getResources().getConfiguration().orientation ==
							Configuration.ORIENTATION_LANDSCAPE) {
						resolutionView.setOrientation(0);
						//Measure again after setting the orientation
						resolutionView = ScreenHelper.getInstance();
						resolutionView.setContext(FenvoVel.getInstance());
						saveResolution();
					} else {
						resolutionView.setOrientation(1);
						//Measure again after setting the orientation
						resolutionView = ScreenHelper.getInstance();
						resolutionView.setContext(FenvoVel.getInstance());
						saveResolution();
					}
					// E.g. source "720-1280" and route "1280-720" give "720-1280_1280-720"; an
					// unset side is written as "null" by string concatenation.
					String resolution = AppSettings.getInstance().source + "_" + AppSettings.getInstance().route;
					FileOutputStream fos = null;
					try {
						fos = FenvoVel.getInstance().openFileOutput("Resolution_ICS", Context.MODE_PRIVATE);
						fos.write(resolution.getBytes());
						fos.close();
					} catch (Exception e) {
					}
				}
                
            } catch (InterruptedException e) {
            }
            activity.getDevice();
            // keySkipInit skips the activity stop and resume cycle and the browser loader start.
            boolean hasLayout = flowHost.isSet(FlowConstants.keySkipInit);
            if (!hasLayout) {
                if (!stopped) {
                    System.currentTimeMillis();
                    activity.onStop();
                    System.currentTimeMillis();
                }
            }
            // A user file size of -1 triggers ShortcutManager.create, between the activity's
            // onStop and onResume.
            int num = ServerProxyRegistry.getInstance().getUserFile().getSize();
            if (num == -1) {
                ShortcutManager.create();
            }
            if (!hasLayout) {
                if (!stopped) {
                    activity.onResume();
                }
            }
            if (!hasLayout) {
                String lastBrowserVersion = ServerProxyRegistry.getInstance().getRecordStore().getString(1013);
                boolean browserUpdated = !AppSettings.getInstance().title
                        .equals(lastBrowserVersion);
                // Browser loading runs when record 1013 differs from the current title or the
                // loader is ready, with BrowserCore disabled first. start(false) refreshes
                // synchronously, then start(true) may queue the browser task, each skipped once
                // stopped.
                if (browserUpdated || browserLoader.isReady()) {
                    BrowserCore.enabled = false;
                    if (!stopped) {

                        System.currentTimeMillis();
                        browserLoader.start(false);
                        System.currentTimeMillis();
                    }

                    if (!stopped) {
                        browserLoader.start(true);
                    }
                }
            }
            if (!stopped) {
                try {
                    System.currentTimeMillis();
                    // Stats are set up only when none exist. The carrier comes from the server
                    // proxy's lookup value (0,0), or from AppSettings' region when that is empty
                    // or there is no proxy. It initialises StatManager on store 33, and the
                    // container is published in StatHolder.instance before the reporter thread
                    // starts.
                    if (StatHolder.instance == null) {
                        LookupStore store = BaseApplication.getInstance().getServerProxy();
                        String carrier = store != null ? store.getValue((byte) 0, (byte) 0) : "";
                        if (carrier == null || carrier.length() == 0) {
                            carrier = AppSettings.getInstance().region;
                        }


                        StatManager.initialize(StatFactory.getInstance(),
                                DataStoreRegistry.getStore(33),
                                BaseApplication.getInstance().getDataFactory(),
                                carrier, flowHost);
                        StatContainer sc = StatManager.getInstance();
                        if (StatHolder.instance == null) StatHolder.instance = sc;
                        // the stat ids, the start's stats and the upload worker
                        new Thread(new EntryStatReporter(this), "---Entry Stat Thread---").start();
                    }
                    System.currentTimeMillis();
                } catch (Exception e) {
                }
            }
            // Diagnostics and the GPS thread come last, each skipped once stop has been called.
            if (!stopped) {
                flowHost.initDiagnostics();
            }
            //Start the GPS on its own thread
            if (!stopped) {
                new Thread(new StartGpsRunnable(this), "---Start GPS Thread---").start();
            }
        }
    }

    @Override
    public void setProgress(int percent) {
        // Progress reaches the screen only when the flow's KEY_PROGRESS attribute is a Slider;
        // otherwise the value is dropped.
        Object attribute = flowHost.get(EntryKeys.KEY_PROGRESS);
        if (attribute instanceof Slider) {
            Slider bar = (Slider) attribute;
            bar.setValue(percent);
        }
    }

    @Override
    public boolean isRunning() {
        // True while run is past its reset step, or as last set through setActive.
        return busy;
    }

    /**
     * Marks the startup as running or not; the splash's end marks it done (isRunning false).
     */
    void setActive(boolean active) {
        busy = active;
    }

    @Override
    public void run(int i) {
        // Reset the browser and the stored data once for this carrier build
        AppSettings ed = AppSettings.getInstance();
        // Only for region "USCC" with title "6201089". Opening the marker file force_upgrade is
        // the test: only when that throws is BrowserCore paused if initialised,
        // DataStoreRegistry.initAll called and the marker written, so later runs that find the
        // marker skip the reset.
        if ("USCC".equalsIgnoreCase(AppSettings.getInstance().region) && ed.title
                .equalsIgnoreCase("6201089")) {
            FileInputStream fisrt = null;
            try {
                try {
                    fisrt = FenvoVel.getInstance().openFileInput("force_upgrade");
                } catch (Exception ex) {
                    // No marker file yet: reset and write the marker
                    BrowserCore core = BrowserCore.getInstance();
                    if (core.isInitialized()) {
                        core.onPause();
                    }
                    DataStoreRegistry.initAll();
                    FileOutputStream fos = null;

                    try {
                        fos = FenvoVel.getInstance().openFileOutput("force_upgrade", Context.MODE_PRIVATE);
                        fos.write("need to upgrade".getBytes());
                        fos.close();
                    } catch (Exception e) {
                    }

                }
            } finally {
                // Closes the marker stream only when it was opened; close errors are ignored.
                try {
                    if (fisrt != null) {
                        fisrt.close();
                    }
                } catch (Exception e) {
                }
            }
        }
        // Set after the reset, so isRunning stays false while it runs.
        busy = true;
        boolean hasLayout = flowHost.isSet(FlowConstants.keySkipInit);
        if (!stopped) {
            activity.onStart();
        }
        // Holds isReady(), the record 1017 plus non-empty store check, and this is the value
        // keyResourcesReady receives.
        boolean browserUpdated = browserLoader.isReady();
        boolean commError = false;

        // With keySkipInit set, an empty or null lookup value (0,0) from an available server proxy
        // counts as a communication error; with no proxy it does not.
        if (hasLayout) {
            // check if we were able to retrieve the login info.
            LookupStore store = BaseApplication.getInstance().getServerProxy();
            if (store != null) {
                String carrier = store.getValue((byte) 0, (byte) 0);
                if (carrier == null || carrier.length() == 0) {
                    commError = true;
                }
            }
        }
        // Menu labels load in the normal flow, or in skip-init mode when resources are ready or
        // the lookup failed.
        if (!hasLayout || browserUpdated || commError) {
            flowHost.putBoolean(EntryKeys.keyResourcesReady, browserUpdated);
            flowHost.loadMenuLabels();
        }
        // The rest of startup runs inside this call on the same thread, so busy clears only after
        // runStartup returns.
        if (!stopped) {
            runStartup(false);
        }
        busy = false;
    }

    @Override
    public boolean isStopped() {
        // Polled by the browser loader's refresh to abandon work after stop.
        return stopped;
    }

}
