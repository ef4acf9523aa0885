package com.fenvovel.audio.android;

import android.content.Context;
import com.fenvovel.framework.audio.AudioHost;
import com.fenvovel.framework.audio.record.AudioRecorder;
import com.fenvovel.framework.audio.record.RecordCallback;
import com.fenvovel.framework.thread.ThreadManager;

public class RecorderFactory implements RecordCallback
{
	private static Object lock = new Object();

	protected AudioRecorder recorder;

	protected RecorderFactory()
	{
		// prevent instantiation here
	}

	public AudioRecorder createRecorder(Context ctx, ThreadManager threads,
			AudioHost param)
	{
		// The recorder is built once and reused. Later arguments are ignored until onRecordDone()
		// clears it, so the next call builds a new one.
		if (recorder == null)
		{
			synchronized (lock)
			{
				if (recorder == null)
				{
					recorder = new PcmRecorder(ctx, threads, param);
				}
			}
		}

		return recorder;
	}


	@Override
	public final void onRecordDone()
	{
		recorder = null;
	}
}
