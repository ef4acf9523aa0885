/*
 * Abstract base for the app's lifecycle, reached through one static instance. Its final methods
 * set shared flags (busy, startTime, paused) and then call an abstract hook, swallowing any
 * exception the hook throws, so callers never see hook failures. activate and shutdown work as a
 * pair: activate starts the handset's ControlListeners and sets paused, and shutdown stops them
 * and clears it.
 */
package com.fenvovel.app;

import java.util.Vector;

import com.fenvovel.framework.handset.ControlListener;
import com.fenvovel.sdk.framework.map.MapEngine;

public abstract class AppController {

    /**
     * Null until setInstance is called, and it must be set before DataStoreRegistry.initAll runs,
     * because initAll writes this object's ready flag.
     */
    protected static AppController instance;
    public boolean ready = true;

    public static AppController getInstance() {
        return instance;
    }

    public static void setInstance(AppController instance) {
        AppController.instance = instance;
    }

    public Interruptible handler;

    public StateCallback stateCallback;

    public abstract void onCreate();

    public abstract void handleEvent(String type, String param);

    public long startTime;

    public abstract void onSave();
	public boolean attached = false;
	public boolean initialized = false;

    /**
     * Takes the same path as resume except that cold is true, and like resume it passes null as
     * restore.
     */
    public final void pause(boolean suspend, Vector restore) {
        pauseInternal(true, true, null);
    }

    public boolean closing = false;

    /**
     * Set while the map prefetch service is bound and running.
     */
    public boolean failed = false;

    public boolean busy = false;

    /** True while the app pauses or cleans up (busy). */
    public final boolean isBusy() {
        return busy;
    }

    public volatile boolean active = false;

    public boolean dirty = false;

    public boolean suspended = false;

    public boolean finished = false;

    protected abstract void onPauseState(boolean b, boolean b2);

    public String label;

    /**
     * busy is set before the hook runs and is not cleared here; within this class only start sets
     * it back to false.
     */
    public final void pauseInternal(boolean cold, boolean hot, Vector restore) {
        try {
            busy = true;
        } finally {
            try {
                onPauseInternal(cold, hot, restore);
            } catch (Exception e) {
            }
        }
    }

    public abstract void onLowMemory();

    /**
     * Stamps startTime in epoch milliseconds and clears busy before onStart runs; args is not
     * read.
     */
    public final void start(String args[]) {
        try {
            startTime = System.currentTimeMillis();
            busy = false;
        } finally {
            try {
                onStart();
            } catch (Exception e) {
            }
        }
    }

    public abstract void onRestart();

    protected abstract void onStart();

    protected abstract void onPauseInternal(boolean cold, boolean hot, Vector restore);

    public final void resume() {
        pauseInternal(false, true, null);
    }

    public final void suspendQuietly() {
        try {
            onPauseState(true, true);
        } catch (Exception e) {
        }
    }

    public abstract void onDestroy();

    /**
     * Listeners are stopped only when paused is true, which is the state activate leaves. paused
     * is then cleared even if the hook or a listener threw.
     */
    public final void shutdown() {
        try {
            onShutdown();
        } catch (Exception e) {
        }
        try {
            if (paused) {
				Vector<?> v = BaseApplication.getInstance()
						.getHandset().getControlListeners();
				for (int i = 0; i < v.size(); i++) {
					Object o = v.elementAt(i);
					if (o instanceof ControlListener) {
						((ControlListener) o).stop();
					}
				}
			}
        } catch (Exception e) {
        }
        paused = false;
    }

    protected abstract void onShutdown();

    private boolean paused;

    public final boolean isActive() {
        return !paused;
    }

    public abstract MapEngine getMapView();

    /**
     * Listeners are started only when paused is false, so a second activate without a shutdown in
     * between starts none. Entries that are not ControlListeners are skipped.
     */
    public final void activate() {
        try {
            onActivate();
        } catch (Exception e) {
        }
        try {
            if (!paused) {
				Vector<?> v = BaseApplication.getInstance()
						.getHandset().getControlListeners();
				for (int i = 0; i < v.size(); i++) {
					Object o = v.elementAt(i);
					if (o instanceof ControlListener) {
						((ControlListener) o).start();
					}
				}
			}
        } catch (Exception e) {
        }
        paused = true;
    }

    protected abstract void onActivate();

}
