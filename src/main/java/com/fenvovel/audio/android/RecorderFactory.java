/*
 * Caches one AudioRecorder per factory instance, creating a PcmRecorder on the first
 * createRecorder call with double-checked locking on a static lock. onRecordDone drops the cached
 * recorder, so the next createRecorder builds a new one from the arguments it is then given. Until
 * then, arguments are ignored.
 */
package com.fenvovel.audio.android;

import android.content.Context;
import com.fenvovel.framework.audio.AudioHost;
import com.fenvovel.framework.audio.record.AudioRecorder;
import com.fenvovel.framework.audio.record.RecordCallback;
import com.fenvovel.framework.thread.ThreadManager;

public class RecorderFactory implements RecordCallback
{
	private static Object lock = new Object();

	protected volatile AudioRecorder recorder;

	protected RecorderFactory()
	{
		// prevent instantiation here
	}

	public AudioRecorder createRecorder(Context ctx, ThreadManager threads,
			AudioHost param)
	{
		AudioRecorder result = recorder;
		if (result == null)
		{
			synchronized (lock)
			{
				result = recorder;
				if (result == null)
				{
					result = new PcmRecorder(ctx, threads, param);
					recorder = result;
				}
			}
		}

		return result;
	}


	@Override
	public final void onRecordDone()
	{
		recorder = null;
	}
}
