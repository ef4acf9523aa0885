/*
 * Singleton variant of RecorderFactory whose cached recorder is a SpeexRecorder instead of a
 * PcmRecorder. getInstance checks the volatile instance twice around this class's own static lock,
 * which is separate from the parent's lock. createRecorder fills the inherited recorder field, so
 * the inherited onRecordDone still clears it.
 */
package com.fenvovel.audio.android;

import android.content.Context;
import com.fenvovel.framework.audio.AudioHost;
import com.fenvovel.framework.audio.record.AudioRecorder;
import com.fenvovel.framework.audio.record.RecordCallback;
import com.fenvovel.framework.thread.ThreadManager;

public final class SpeexRecorderFactory extends RecorderFactory
{
	private static Object lock = new Object();

	private static volatile RecordCallback instance;

	/**
	 * This method is to make this class as a singleton
	 * 
	 * @return the unique instance
	 */
	public static RecordCallback getInstance()
	{
		if (instance == null)
		{
			synchronized (lock)
			{
				if (instance == null)
				{
					instance = new SpeexRecorderFactory();
				}
			}
		}

		return instance;
	}

	@Override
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
					result = new SpeexRecorder(ctx, threads, param);
					recorder = result;
				}
			}
		}

		return result;
	}

	
}
