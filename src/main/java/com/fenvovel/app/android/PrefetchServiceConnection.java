/*
 * Connects the bound map prefetch service to the controller's shared prefetcher. On connect it
 * obtains a prefetch interface from the binder and attaches it; on disconnect it detaches it,
 * updating the controller's failed flag each time.
 */
package com.fenvovel.app.android;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;

import com.fenvovel.mapprefetch.android.IMapPrefetch;
import com.fenvovel.sdk.framework.map.MapEngine;

final class PrefetchServiceConnection implements ServiceConnection
{
    /**
     * The controller whose prefetcher and failed flag this connection updates.
     */
    private AndroidAppController owner;

    PrefetchServiceConnection(final AndroidAppController owner)
    {
	this.owner = owner;
    }

    @Override
    public final void onServiceConnected(final ComponentName className, final IBinder service)
    {
	final MapEngine engine = owner.prefetcher;
	IMapPrefetch prefetch;
	if (service == null)
	{
	    prefetch = null;
	}
	else
	{
	    // same-process binder gives the local interface, otherwise wrap it in a proxy
	    IInterface local = service.queryLocalInterface("com.fenvovel.mapprefetch.android.IMapPrefetch");
	    prefetch = local != null && local instanceof IMapPrefetch ? (IMapPrefetch) local
		    : new IMapPrefetch.Stub.Proxy(service);
	}
	// The surface is set even when the binder was null, which detaches the previous one.
	engine.setSurface(prefetch);
	// failed takes the prefetcher's running state after the new surface is attached.
	owner.failed = owner.prefetcher.isRunning();
    }

    @Override
    public final void onServiceDisconnected(final ComponentName className)
    {
	// Losing the service detaches the surface and resets failed to false.
	owner.prefetcher.setSurface(null);
	owner.failed = false;
    }
}
