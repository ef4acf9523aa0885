/*
 * Wraps one location request for a RouteManager and handles its callback. request starts the
 * location request with the manager's shared GPS buffer. Both the callback and cancel remove the
 * listener from the manager's tasks while holding taskLock. Once cancelled, a late callback is
 * ignored.
 */
package com.fenvovel.route;

import com.fenvovel.framework.gps.GpsData;
import com.fenvovel.framework.gps.SatelliteListener;
import com.fenvovel.framework.module.ModuleNotifier;
import com.fenvovel.framework.route.RouteContext;

public final class RouteRequestListener implements SatelliteListener {
    private boolean cancelled = false;
    private RouteManager manager;
    private RouteContext services;
    private ModuleNotifier listener;
    private int requestType;
    private int requestId;

    public RouteRequestListener(RouteContext services, RouteManager routeManager, ModuleNotifier
            resultListener, int requestType, int requestId) {
        this.services = services;
        this.manager = routeManager;
        this.listener = resultListener;
        this.requestType = requestType;
        this.requestId = requestId;
    }

    @Override
    public final void onSatelliteData(GpsData[] latlons, int count, byte status) {
        this.services.getTrace();
        if (!this.cancelled) {
            synchronized (this.manager.taskLock) {
                this.manager.tasks.removeElement(this);
            }

            // Status 0 with request type 33 hands the points to manager.applyGps, and status 36
            // reports result code 7 to the notifier under this request's id; any other status only
            // removes the task.
            if (status == 0) {
                if (this.requestType == 33) {
                    this.manager.applyGps(latlons, count, this.listener);
                } else if (this.requestType == 32) {
                }
            } else if (status == 36) {
                this.listener.onBatchResult(this.requestId, 7, null);
            }

        }
    }

    protected final void request() {
        if (!this.cancelled) {
            synchronized (this.manager.taskLock) {
                // Checked again under the lock, so a cancel that has already set the flag stops
                // the request.
                if (!this.cancelled) {
                    this.services.getLocation().request(3, this.manager.gpsBuffer, 32000L, this);
                }

            }
        }
    }

    protected final void cancel() {
        if (!this.cancelled) {
            // Set before the location service is told, so a callback that arrives during cancel
            // already sees it.
            this.cancelled = true;
            this.services.getLocation().cancelRequest();

            synchronized (this.manager.taskLock) {
                this.manager.tasks.removeElement(this);
            }

        }
    }
}
