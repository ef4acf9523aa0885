/*
 * Player built by the factories in this package. Its queueing plays each accepted batch of buffers
 * with an SdkAwareMediaPlayer task instead of the base class's AndroidMediaPlayer. It attaches the
 * listener and queues the task on the inherited thread.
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

public final class AudioPlayer extends AndroidAudioPlayerBase
{
    protected AudioPlayer(Context ctx, AudioHost param, ThreadManager threads,
                              DataFactory dataFactory, BaseAudioSource source, boolean started)
    {
        super(ctx, param, threads, dataFactory, source, started);
    }

    @Override
    public void queueWithListener(AudioBuffer[] audio, AudioListener listener)
    {
        if (canPlay())
        {
            AudioTaskBase task = new SdkAwareMediaPlayer(context, audioConfig, audio, audioSource);
            // The callback is attached before addJob so the task already has its listener when the
            // thread picks it up.
            task.setCallback(listener);

            thread.addJob(task);
        }
    }
}
