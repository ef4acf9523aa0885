/*
 * Hands out one shared GpsProvider whose service is an AndroidGpsReader, created lazily on the
 * first getInstance call. attachContext stores the Android context and, once the base class has
 * built the reader, passes it on with the network-listener flag so the reader can fetch its
 * location manager. stop only drops the shared instance, so the next getInstance call builds a new
 * provider.
 */
package com.fenvovel.gps.android;

import android.content.Context;

import com.fenvovel.framework.account.Account;
import com.fenvovel.framework.data.BitOps;
import com.fenvovel.framework.gps.GpsProvider;
import com.fenvovel.framework.gps.GpsService;
import com.fenvovel.framework.handset.CapabilityQuery;
import com.fenvovel.framework.handset.PhoneStateHandler;
import com.fenvovel.framework.thread.TaskScheduler;
import com.fenvovel.framework.thread.ThreadManager;
import com.fenvovel.framework.trace.TraceLogger;

/**
 * A convenience class to provide access to the Android GPS reader.
 * 
 */
public final class AndroidGpsProvider extends GpsProvider
{

    /** Singleton instance. */
    private static volatile GpsProvider instance;
	
	/** Synchronization lock for the singleton instance. */
    private static Object lock = new Object();
    
	/** Android context. */
	private Context context;
	
	/**
	 * Uses double-checked locking. The volatile read lets later calls skip the lock, and the
	 * second read under the lock stops two racing callers from each creating a provider.
	 */
	public static GpsProvider getInstance()
	{
		GpsProvider result = instance;
		if (result == null)
		{
			synchronized (lock)
			{
				result = instance;
				if (result == null)
				{
					result = new AndroidGpsProvider();
					instance = result;
				}
			}
		}
		return result;
	}
	
	@Override
	protected final GpsService createService(ThreadManager mThreadExecutor, BitOps mDataStore, TaskScheduler mTaskScheduler, PhoneStateHandler mPhoneStateHandler, CapabilityQuery mCapabilityQuery, TraceLogger mTraceLogger, Account mAccountInformation)
	{
		// The thread manager argument is not passed on to the reader.
		return new AndroidGpsReader(mDataStore, mTaskScheduler, mPhoneStateHandler, mCapabilityQuery, mTraceLogger, mAccountInformation);
	}
	
	/**
	 * Sets the context that the Android GPS reader uses.
	 * 
	 * @param anyContext
	 *            The context to use.
	 */
	public final void attachContext(Context anyContext, boolean createNetworkListener)
	{
		context = anyContext;
		// If service is not yet an AndroidGpsReader, only the field is set and the reader does not
		// get the context from this call.
		if (this.service instanceof AndroidGpsReader)
		{
			((AndroidGpsReader) this.service).initWithContext(anyContext, createNetworkListener);
		}
	}
	
	@Override
	public final void stop()
	{
		instance = null;
	}
}
