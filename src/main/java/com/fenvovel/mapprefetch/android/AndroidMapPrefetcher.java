/*
 * A MapEngine that passes tile loading, storing, viewport and expiry calls on to a remote
 * IMapPrefetch service set through setSurface. Each call does nothing while no service is set.
 * Remote failures are caught and ignored, so reads then return null or false.
 */
package com.fenvovel.mapprefetch.android;

import android.os.RemoteException;

import com.fenvovel.app.AppController;
import com.fenvovel.data.android.TxNodeFactory;
import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.sdk.framework.map.MapEngine;

public class AndroidMapPrefetcher extends MapEngine {
    /**
     * The service.
     */
    private IMapPrefetch service;

    @Override
    public final DataBuffer loadTile(final int level, final long[] tileIds) {
        // The shared AppController failed flag is never cleared here: while it is false it is
        // refreshed from isRunning, and once true it stays true.
        if (!AppController.getInstance().failed) {
            AppController.getInstance().failed = isRunning();
        }
        DataBuffer data = null;
        // Tiles are fetched only when the flag is set, a service exists and the id array is
        // non-empty. A null or empty reply gives null, and a reply is wrapped from offset 0.
        if (AppController.getInstance().failed && service != null && tileIds != null
                && tileIds.length != 0) {

            try {

                byte[] bytes = service.loadPages(level, tileIds);
                if (bytes != null && bytes.length > 0) {
                    data =

                    TxNodeFactory.getInstance().wrap(bytes, 0);
                }
            } catch (RemoteException e) {
            }
        }
        return data;
    }

    @Override
    public final void setViewport(final int viewportId, final int request) {
        try {
            if (service != null) {
                service.updateViewport(viewportId, request);
            }
        } catch (RemoteException e) {
        }
    }

    @Override
    public final void putTile(final int level, final long tileId, final byte[] tileData) {
        try {
            if (service != null) {
                service.putPage(level, tileId, tileData);
            }
        } catch (RemoteException e) {
        }
    }

    @Override
    public final void expireTile(final long expire) {
        // Queries only for a nonzero time that is not in the future and only while running is
        // false. The answer is stored in the inherited running flag, which this class never
        // clears.
        if (expire != 0 && expire <= System.currentTimeMillis() && !running && service != null) {

            try {
                running = service.hasPage(expire);
            } catch (RemoteException e) {
            }
        }
    }

    @Override
    public final void setSurface(final Object handler) {
        this.service = (IMapPrefetch) handler;
    }

    @Override
    public final boolean isRunning() {
        try {
            if (service != null) {
                return service.isRunning();
            }
        } catch (RemoteException e) {
        }
        return false;

    }

    @Override
    public final void start() {
        // Catches any Exception, not only RemoteException.
        try {
            if (service != null) {
                service.keepAlive();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public final void stop() {
        try {
            if (service != null) {
                // Forwards to the service's startPrefetch call.
                service.startPrefetch();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public final Object getSurface() {
        return this.service;
    }
}
