/*
 * Feeds text position data to StringGpsProvider from a fixed network endpoint. start replaces any
 * queued jobs on the shared worker with one GpsPollingTask for this reader, and stop clears them
 * before the base stop. Each readSentence call opens a new TCP connection, reads until the peer
 * closes it, and returns everything received as one string, or an empty string if any step throws.
 */
package com.fenvovel.gps.android;

import com.fenvovel.framework.account.Account;
import com.fenvovel.framework.data.BitOps;
import com.fenvovel.framework.handset.CapabilityQuery;
import com.fenvovel.framework.handset.PhoneStateHandler;
import com.fenvovel.framework.thread.TaskScheduler;
import com.fenvovel.framework.thread.ThreadManager;
import com.fenvovel.framework.trace.TraceLogger;
import com.fenvovel.gps.GpsPollingTask;
import com.fenvovel.gps.StringGpsProvider;

import java.io.InputStream;
import java.net.Socket;

/**
 * Reads GPS locations from an emulator.
 * 
 */
final class EmulatorGpsReader extends StringGpsProvider
{
	private int port;
	private String host;

	/** Prevents public instantiation. */
	protected EmulatorGpsReader(ThreadManager mThreadExecutor, BitOps mDataStore, TaskScheduler mTaskScheduler,
			PhoneStateHandler mPhoneStateHandler, CapabilityQuery mCapabilityQuery, TraceLogger mTraceLogger,
			Account mAccountInformation)
	{
		super(mThreadExecutor, mDataStore, mTaskScheduler, mPhoneStateHandler, mCapabilityQuery, mTraceLogger,
				mAccountInformation);
		// The endpoint is fixed at construction and never changes afterwards.
		this.port = 11159;
		this.host = "10.0.2.2";
	}

	@Override
	public final void start()
	{
		// Clearing the worker first keeps repeated start calls from queuing more than one polling
		// task.
		super.worker.stopAll();
		super.worker.addJob(new GpsPollingTask(this));
		super.start();
	}

	@Override
	public final void stop()
	{
		super.worker.stopAll();
		super.stop();
	}

	@Override
	protected final String readSentence()
	{
		StringBuffer sb = new StringBuffer();
		InputStream is = null;
		Socket sock = null;
		try
		{
			sock = new Socket(this.host, this.port);
			is = sock.getInputStream();
			byte[] buffer = new byte[512];
			int read;
			read = is.read(buffer);
			// Reads 512-byte chunks until end of stream, so a peer that keeps the connection open
			// keeps this call waiting.
			while (read != -1)
			{
				// Each chunk is decoded on its own with the platform default charset.
				sb.append(new String(buffer, 0, read));
				read = is.read(buffer);
			}
		}
		catch (Exception ex)
		{
			if (is != null)
			{
				try
				{
					is.close();
				}
				catch (Throwable t)
				{
				}
			}
			if (sock != null)
			{
				try
				{
					sock.close();
				}
				catch (Throwable t)
				{
				}
			}
			// On failure, any partial text already read is discarded.
			return "";
		}
		finally
		{
			if (is != null)
			{
				try
				{
					is.close();
				}
				catch (Throwable t)
				{
				}
			}
			if (sock != null)
			{
				try
				{
					sock.close();
				}
				catch (Throwable t)
				{
				}
			}

		}
		return sb.toString();
	}
}
