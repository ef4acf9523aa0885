/*
 * Android player base that keeps the Context and AudioHost given at construction. When canPlay()
 * allows, it wraps each queued array of audio buffers in an AndroidMediaPlayer task that carries
 * the caller's listener. It then hands that task to the inherited thread as a job. When canPlay()
 * is false, the request is dropped here without reaching any task.
 */
package com.fenvovel.audio.android;

import android.content.Context;
import com.fenvovel.audio.AudioTaskBase;
import com.fenvovel.audio.BaseAudioSource;
import com.fenvovel.framework.audio.AudioBuffer;
import com.fenvovel.framework.audio.AudioHost;
import com.fenvovel.framework.audio.AudioListener;
import com.fenvovel.framework.data.DataFactory;
import com.fenvovel.framework.thread.ThreadManager;

class AndroidAudioPlayerBase extends com.fenvovel.audio.AudioPlayerBase
{
	protected Context context;

	protected AudioHost audioConfig;

	protected AndroidAudioPlayerBase(Context ctx, AudioHost param, ThreadManager threads,
			DataFactory dataFactory, BaseAudioSource source, boolean started)
	{
		super(threads, dataFactory, source, started);

		audioConfig = param;
		context = ctx;
	}

	@Override
	public void queueWithListener(AudioBuffer[] audio, AudioListener listener)
	{
		if (canPlay())
		{
			AudioTaskBase task = new AndroidMediaPlayer(context, audioConfig,
					audio, audioSource);
			task.setCallback(listener);

			thread.addJob(task);
		}
	}
}
