package com.fenvovel.framework.gps;

import com.fenvovel.framework.comm.CommListener;
import com.fenvovel.framework.nav.RouteProgress;
import com.fenvovel.framework.thread.Task;

/**
 * Core GPS service interface providing fix data and navigation state.
 */
public interface GpsService extends CommListener {

    /**
     * GpsData.getFlags also returns a byte.
     */
    byte getFlags();

    /**
     * Takes the same arguments as GpsSession.updateSatellites but returns an int.
     */
    int updateSatellites(final int version, final GpsData[] sats);

    /**
     * Sets the navigation progress listener used by this service.
     */
    void setNavListener(final RouteProgress listener);

    /**
     * Requests fixes, reporting them to the given listener.
     */
    Task request(
            final int engine,
            final GpsData[] sats,
            final long seq,
            final SatelliteListener listener);

    int getStatus();

    /**
     * Drops the pending request, so its listener hears nothing more.
     */
    void cancelRequest();

    /**
     * Sets the listener for new fixes.
     */
    void setCallback(final GpsListener callback);

    /**
     * GpsProvider hands one cached instance to every getService caller, so stopping it affects all
     * of them.
     */
    void stop();

    void configure(final int listener, final int geofence);

    void pause();

    /**
     * Same arguments as countSatellites plus a boolean check.
     */
    int countSatellitesChecked(int engine, GpsData[] sats, boolean check);

    void shutdown();

    void resume();

    int countSatellites(int engine, GpsData[] sats);

    /**
     * Start the GPS service.
     */
    void start();

    /** Hands the app's GPS sources (the chosen provider) to this service. */
    void setSource(final com.fenvovel.gps.GpsSources sources);

    /** Adds a fix listener (the name other callers use for setCallback). */
    default void register(final GpsListener listener) { setCallback(listener); }

    /** Adds a fix listener (EntryStatReporter's name for setCallback). */
    default void addListener(final GpsListener listener) { setCallback(listener); }

    /**
     * Heading in degrees of the newest fix, 0 while there is none (the compass label's index).
     */
    default int getCount() {
        final GpsData[] fixes = { new com.fenvovel.gps.GpsFix2() };
        return countSatellites(1, fixes) == 1 ? fixes[0].getHeading() : 0;
    }

    /** Drops the pending request (what the moving map does when navigation is released). */
    default void reset() { cancelRequest(); }

    /** The name other callers use for setNavListener. */
    default void setTracker(final RouteProgress tracker) { setNavListener(tracker); }

    /**
     * Starts the fixes again when the app comes back (FenvoVel.onRestart -> AndroidAppController
     * .onShutdown), undoing the stop that onActivate's StopGpsRunnable makes when it goes to the back.
     */
    default void update() { start(); }
}
