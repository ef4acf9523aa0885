/*
 * Lazily creates one shared factory and, through open, one shared player whose source is a
 * ConcatAudioSource built from the given BitOps and cache. Both fields are volatile and use
 * double-checked locking on the same static lock, so each object is created at most once under
 * concurrent calls. setContext must run before the first open, because the player captures the
 * context at that moment. close clears both singletons and the context, so the next getInstance
 * and open build fresh objects.
 */
package com.fenvovel.audio.android;

import android.content.Context;
import com.fenvovel.audio.ConcatAudioSource;
import com.fenvovel.framework.audio.AudioCache;
import com.fenvovel.framework.audio.AudioPlayer;
import com.fenvovel.framework.audio.AudioHost;
import com.fenvovel.framework.audio.AudioSource;
import com.fenvovel.framework.data.BitOps;
import com.fenvovel.framework.data.DataFactory;
import com.fenvovel.framework.thread.ThreadManager;

public final class NarrowbandAudioFactory extends AudioSource
{
	private static Object lock = new Object();

	private static volatile AudioSource singleton;

	private static volatile AudioPlayer engine;

	private Context context;

	private NarrowbandAudioFactory()
	{
		// prevent instantiation with this private constructor
	}

	/**
	 * This method is to make this class as a singleton
	 * 
	 * @return the unique instance
	 */
	public static AudioSource getInstance()
	{
		AudioSource result = singleton;
		if (result == null)
		{
			synchronized (lock)
			{
				result = singleton;
				if (result == null)
				{
					result = new NarrowbandAudioFactory();
					singleton = result;
				}
			}
		}
		return result;
	}

	@Override
	public AudioPlayer open(AudioHost param, ThreadManager threads,
			DataFactory dataFactory, BitOps bitOps, AudioCache cache, boolean started)
	{
		// Once a player exists, later calls ignore every argument and return it until close runs.
		AudioPlayer result = engine;
		if (result == null)
		{
			synchronized (lock)
			{
				result = engine;
				if (result == null)
				{
					result = new com.fenvovel.audio.android.AudioPlayer(context,
							param, threads, dataFactory, new ConcatAudioSource(
									bitOps, null, cache), started);
					engine = result;
				}
			}
		}

		return result;
	}

	public void setContext(Context ctx)
	{
		context = ctx;
	}

	@Override
	public void close()
	{
		engine = null;
		singleton = null;
		context = null;
	}
}
