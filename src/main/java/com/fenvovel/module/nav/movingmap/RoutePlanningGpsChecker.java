package com.fenvovel.module.nav.movingmap;

import com.fenvovel.app.AppContext;
import com.fenvovel.framework.audio.AudioHost;
import com.fenvovel.framework.gps.GpsData;
import com.fenvovel.framework.thread.Schedulable;
import com.fenvovel.location.LocationFix;
import com.fenvovel.module.nav.NavigationKeys;
import com.fenvovel.sdk.api.map.MapEngine;

/**
 * This class manages the GPS timeout, retry, and 
 * the case where cell locations are used
 */
final class RoutePlanningGpsChecker implements Schedulable,  NavigationKeys {
    /**
     * The amount of time that should elapse between checks to see if
     * current location GPS data is available when route planning is using
     * GPS fixes.
     */
    private static long checkIntervalMs = 500;

    /**
     * <code>AudioHost</code> through which the location and the
     * scheduler are reached.
     */
    private AudioHost audioState;

    /**
     * MOVING MAP DISPLAY state object, notified of location events.
     */
    private MovingMapModel listener;

    /**
     * The number of milliseconds to wait for each GPS response
     */
    private static int locationTimeoutMs = 25000;

    /**
     * The maximum age of a location object to accept
     */
    private static int locationMaxAgeMs = 300000;

    /**
     * The value last passed to <code>setLastRun</code>
     */
    private long lastUpdateTime;
    /**
     * Each flag is set at most once and never cleared, so each arrival is reported only once.
     */
    private boolean gpsArrived;
    private boolean cellArrived;

    /**
     * At what point in time did no current location become available?
     */
    private long noLocationStartMs = 0;

    /**
     * The maximum amount of time to wait for a GPS location
     */
    private static int noLocationTimeoutMs = 45 * 1000;

    /**
     * Array to hold GPS data providers
     */
    private GpsData[] gpsProviders;

    // Builds a debugging message; it is not written anywhere
    private static void logMessage(String message)
    {
        String timedMessage = System.currentTimeMillis() + " :: " + message + "\r\n";
    }

    /**
     * @return <code>MapEngine</code>, map view to use
     */
    private MapEngine getMapController()
    {
        return AppContext.getInstance().getMapControl().getMapView();
    }

    /**
     * Creates new route planning object using the specified objects
     * for location access and status updates.
     *
     * @param audioState state object to use
     * @param listener   object notified of location events
     */

    RoutePlanningGpsChecker(AudioHost audioState, MovingMapModel listener)
    {
        this.audioState = audioState;
        this.listener   = listener;
        this.gpsProviders = new GpsData[1];
        gpsProviders[0] = audioState.getGpsProvider().createDefaultFix();
    }

    /**
     * Sets the arrival flags without notifying the listener. A null fix triggers a refresh of the
     * location client.
     */
    protected final LocationFix pollLocation() {

        LocationFix location = this.audioState.getLocationClient().getLocationWithin(
                                                    locationTimeoutMs, locationMaxAgeMs);
        // Type 0 sets gpsArrived. Type 1 sets cellArrived only with sequence 0.
        if(location != null) {
            if(location.getType() == 0) {
                gpsArrived = true;
            }
            else if(location.getType() == 1 && location.getSequence() == 0){
                cellArrived = true;
            }
        }

        if(location == null) {
            this.audioState.getLocationClient().refresh();
        }

        return location;
    }

    public final void startListening()
    {
        logMessage("RoutePlanningHandler :: start :: " + this);
        audioState.getTaskScheduler().addTask(this);
    }

    @Override
    public final void setLastRun(long interval)
    {
        // The stored value is what getLastRun reports back to the executor.
        this.lastUpdateTime = interval;
    }

    public final void stopListening()
    {
        logMessage("RoutePlanningHandler :: stop :: " + this);
        audioState.getTaskScheduler().removeTask(this);
    }

    @Override
    public final void onDue(long now)
    {

        // A released listener makes the checker unregister itself and do nothing else.
        if(this.listener!=null && this.listener.released){
            this.audioState.getTaskScheduler().removeTask(this);
            return;
        }

        // Until a type 0 fix arrives, every 500 ms run asks for a fix no older than 300000 ms,
        // waiting up to 25000 ms.
        if(!gpsArrived) {
            LocationFix location = this.audioState.getLocationClient().getLocationWithin(
                                                        locationTimeoutMs, locationMaxAgeMs);
            if(location != null) {
                if(location.getType() == 0) {
                    if(!gpsArrived) {
                        logMessage("RoutePlanningHandler :: checkGpsAvailablity :: " +
                                   "notifyGpsArrived");

                        gpsArrived = true;

                        // notify arrivals
                        this.listener.notifyGpsArrived(location);
                    }

                    // The first GPS fix returns without the map reset below.
                    return;
                }
                else if(location.getType() == 1 && location.getSequence() == 0){

                    // A cell fix is reported once, and polling continues until GPS arrives.
                    if(!cellArrived) {

                        logMessage("RoutePlanningHandler :: checkGpsAvailablity :: " +
                                   "notifyCellLocationArrived");

                        // notify arrivals
                        cellArrived = true;
                        this.listener.notifyCellLocationArrived(location);
                    }
                }
            }
            else {
                // The timeout only counts while no cell fix has arrived. It starts at the first
                // run that gets no fix.
                if(!cellArrived) {
                    // check timeout
                    if(noLocationStartMs == 0) {
                        noLocationStartMs = System.currentTimeMillis();

                        logMessage("RoutePlanningHandler :: checkGpsAvailablity :: " +
                                   "set noCurrentLocationStartTime");
                    }

                    // After 45 s without a fix, cell tracking is stopped and the reset is skipped.
                    // The start time stays set until retryGps clears it.
                    if ((System.currentTimeMillis() - noLocationStartMs) > noLocationTimeoutMs) {
                        logMessage("RoutePlanningHandler :: checkGpsAvailablity :: " +
                                   "notifyRoutePlanningNoGpsTimeout");

                        // notify timeout
                        this.listener.stopCellTracking();
                        this.audioState.getTaskScheduler().removeTask(this);
                        return;
                    }
                }
            }

            // The map view is reset on every run that is still waiting for GPS.
            getMapController().reset();
        }
        else {
            // After GPS has arrived, a reset happens only while the route planning flow value is
            // absent.
            if(this.listener.get(NavigationKeys.ROUTE_PLANNING_KEY) == null)
            {
                getMapController().reset();
            }
        }
    }

    public final void retryGps()
    {
        logMessage("RoutePlanningHandler :: checkGpsAvailablity :: " +
                   "retryGps :: " + this);
        // Clearing the start time gives the retry a fresh 45 s window.
        noLocationStartMs = 0; // Since we're retrying GPS, clear last failed time
        audioState.getTaskScheduler().addTask(this);
    }

    @Override
    public final long getLastRun()
    {
        return lastUpdateTime;
    }

    @Override
    public final long getInterval()
    {
        return checkIntervalMs;
    }
}
