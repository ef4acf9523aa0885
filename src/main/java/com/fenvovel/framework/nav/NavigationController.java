package com.fenvovel.framework.nav;

import com.fenvovel.framework.gps.GpsData;
import com.fenvovel.framework.module.ModuleCallback;
import com.fenvovel.framework.route.RouteResult;

/**
 * Controls a navigation session: start, stop, mode, paused and running state, status, error code
 * and a single listener callback.
 */
public interface NavigationController
{
    boolean isRunning();

    boolean isPaused();
    
    int getErrorCode();
    
    void startRoute(final int mode, final String name, final RouteResult[] routes, 
    		final int index);
    
    int getStatus();
    
    void registerListener(final ModuleCallback callback);
    
    GpsData[] getPositions();
    
    int[] getWaypoints();
    
    RouteProgress getTracker();
    
    void setMode(final int mode);
    
    void stop();

    void start();

    // The names other callers use for the members above.
    default boolean isNavigating() { return isRunning(); }

    default boolean isReady() { return isRunning(); }

    default void prepare() { setMode(1); }

    default int getRerouteMode() { return getStatus(); }

    default int[] getRerouteOperation() { return getWaypoints(); }

    default RouteProgress getTripState() { return getTracker(); }

    /** True once the position is past the current step's turn (nothing left of the step, as NavStateMachine.guide counts it). */
    default boolean isStepPassed() {
        RouteProgress progress = getTracker();
        return progress != null && progress.getTurnCount() - progress.getLength() <= 0;
    }

    /**
     * Whether the app, and with it the navigation, is in the foreground: AppController.isActive() is
     * false from FenvoVel.onStop (activate) until onRestart (shutdown). ServerFlow refuses its server
     * actions while a navigation runs in the back.
     */
    default boolean isInForeground() { return com.fenvovel.app.AppController.getInstance().isActive(); }
}
