/*
 * A singleton that switches the map engine on and off from comm and segment callbacks. Once bound
 * to a session, it also runs as a scheduled task that asks for a location fix, and the result can
 * expire tiles and move the viewport. Progress and segment mode 1 call stopPrefetch, which starts
 * the engine. Completion and modes 4 and 5 call startPrefetch, which stops it. Every engine call
 * is skipped while the engine has no surface. bindSession has to come first, because it stores the
 * locator that onDue uses and registers the task.
 */
package com.fenvovel.mapprefetch;

import com.fenvovel.app.AppController;
import com.fenvovel.framework.audio.AudioHost;
import com.fenvovel.framework.comm.CommListener;
import com.fenvovel.framework.thread.Schedulable;
import com.fenvovel.framework.thread.TaskScheduler;
import com.fenvovel.location.LocationCallback;
import com.fenvovel.location.LocationFix;
import com.fenvovel.location.LocationProvider;
import com.fenvovel.sdk.framework.comm.SegmentListener;
import com.fenvovel.sdk.framework.map.MapEngine;
import com.fenvovel.serverproxy.ServerProxyRegistry;

/**
 * Starts and stops the map engine on progress, completion and segment
 * callbacks, and periodically requests a location fix to move the map
 * viewport.
 */
public final class PrefetchManager implements CommListener, Schedulable,
        LocationCallback, SegmentListener
{
    /**
     * Scheduling interval in milliseconds.
     */
    private static int intervalMs = 50000;

    /**
     * Singleton.
     */
    private static PrefetchManager instance = new PrefetchManager();
    private AudioHost session;
    private LocationProvider locator;
    private TaskScheduler scheduler;

    /**
     * Singleton only.
     */
    private PrefetchManager()
    {
    }

    /**
     * Get our instance.
     * 
     * @return PrefetchManager.
     */
    public static PrefetchManager getInstance()
    {
        return instance;
    }

    /**
     * Starts the map engine if it has a surface.
     */
    private static void stopPrefetch()
    {
        MapEngine view = AppController.getInstance().getMapView();
        if (view.getSurface() != null)
        {
            view.start();
        }
    }

    /**
     * Stops the map engine if it has a surface.
     */
    private static void startPrefetch()
    {
        MapEngine view = AppController.getInstance().getMapView();
        if (view.getSurface() != null)
        {
            view.stop();
        }
    }

    @Override
    public final void onComplete()
    {
        startPrefetch();
    }

    @Override
    public final void onProgress(int percent)
    {
        stopPrefetch();
    }

    /**
     * Respond to segment events.
     */
    @Override
    public final void onSegmentChanged(int playMode, int segLength,
            int segIndex, int promptPos, int promptIdx)
    {
        switch (playMode)
        {
            case 1:
                stopPrefetch();
                break;

            case 4:
            case 5:
                startPrefetch();
                break;

            default:
                // nothing to do.
        }
    }

    public final void bindSession(AudioHost session)
    {
        // Only the first bind takes effect, so the task is added to the scheduler once, and any
        // later session is ignored.
        if (this.session == null)
        {
            this.session = session;
            locator = session.getLocationClient();
            scheduler = session.getScheduler();
            scheduler.addTask(this);
        }
    }

    @Override
    public final void onLocationResult(LocationFix gpsData, int code)
    {
        // With a nonzero code, a null fix or a null position, the coordinates stay 0,0, and the
        // viewport can still be moved there below.
        int lon = 0;
        int lat = 0;
        MapEngine view = AppController.getInstance().getMapView();
        if ((code == 0) && (gpsData != null)
                && (gpsData.getPosition() != null))
        {
            lon = gpsData.getPosition().getLongitude();
            lat = gpsData.getPosition().getLatitude();
        }
        if (view.getSurface() != null)
        {
            // In this method failed is only ever set, never cleared. Once isRunning has made it
            // true, later results keep expiring tiles and moving the viewport even after the
            // engine stops.
            if (!AppController.getInstance().failed)
                AppController.getInstance().failed = view.isRunning();
            if (AppController.getInstance().failed)
            {
                try
                {
                    // A setting that is not a decimal long, null included, throws
                    // NumberFormatException. The exception is swallowed, so the expiry is skipped
                    // but the viewport still moves.
                    view.expireTile(Long.parseLong(ServerProxyRegistry
                            .getInstance().getRoute()
                            .getString("MAP_PREFETCH_EXPIRED_TIME")));
                }
                catch (NumberFormatException nfe)
                {
                }

                view.setViewport(lon, lat);
            }
        }
    }

    @Override
    public final void setLastRun(long check)
    {
        // setLastRun supplies the value that getLastRun returns. onDue ignores its
        // argument.
        lastTimestamp = check;
    }

    private long lastTimestamp;

    @Override
    public final void onDue(long lastRun)
    {
        try
        {
            // When no fix is available within these bounds, refresh is called before the request.
            // Any exception from the locator is swallowed, so one failed run does not affect the
            // next scheduled one.
            if (locator.getLocationWithin(5000, 20000) == null)
                locator.refresh();
            locator.requestLocation(5000, 20000, 15000L, this);
        }
        catch (Exception e)
        {
            /* nothing to do here */
        }
    }

    @Override
    public final long getLastRun()
    {
        return lastTimestamp;
    }

    @Override
    public final long getInterval()
    {
        // 50000 ms, so runs are 50 seconds apart.
        return intervalMs;
    }
}
