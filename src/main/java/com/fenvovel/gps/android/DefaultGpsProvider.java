/*
 * Provider whose service is a GpsLogReplayer, built with a fixed byte 8 and every framework object
 * passed in, including the thread manager. Unlike the other providers in this package it has no
 * lazy getInstance, and its stop leaves instance as it is.
 */
package com.fenvovel.gps.android;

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
 * A convenience class to provide access to a GPS log replayer.
 */
public final class DefaultGpsProvider extends GpsProvider
{
	/** Singleton instance. */
	public static GpsProvider instance; 
	
    /**
	 * Creates the GPS log replayer service.
	 */
	@Override
	protected final GpsService createService(ThreadManager mThreadExecutor,
			BitOps mDataStore, TaskScheduler mTaskScheduler,
			PhoneStateHandler mPhoneStateHandler,
			CapabilityQuery mCapabilityQuery, TraceLogger mTraceLogger,
			Account mAccountInformation)
	{
		return new GpsLogReplayer((byte) 8, mThreadExecutor, mDataStore, mTaskScheduler, mPhoneStateHandler, mCapabilityQuery, mTraceLogger, mAccountInformation);
	}
	
	/**
	 * Does nothing, so a replayer provider set into instance stays there.
	 */
	@Override
	public final void stop()
	{
	}
}
