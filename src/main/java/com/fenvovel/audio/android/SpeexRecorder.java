/*
 * AudioRecorder that runs each recording as an AndroidAudioRecorder job on the given thread
 * manager and reports Speex as its MIME type. Starting a recording first stops any job still
 * running on that manager, and isRecording reflects only the most recently started task.
 * setTimeout and setMode do nothing.
 */
package com.fenvovel.audio.android;

import android.content.Context;
import com.fenvovel.framework.audio.AudioHost;
import com.fenvovel.framework.audio.record.AudioRecorder;
import com.fenvovel.framework.audio.record.RecordListener;
import com.fenvovel.framework.audio.record.RecordOutput;
import com.fenvovel.framework.thread.ThreadManager;

public class SpeexRecorder implements AudioRecorder
{
	private ThreadManager thread;

	private Context context;

	private AudioHost audioConfig;

	private AndroidAudioRecorder recorderTask;

	public SpeexRecorder()
	{
	}

	protected SpeexRecorder(Context ctx, ThreadManager threads, AudioHost param)
	{
		context = ctx;
		thread = threads;
		audioConfig = param;
	}
	
	/**
	 * Writes v into four bytes at start, most significant first; it writes nothing when buffer is
	 * null or fewer than four bytes remain after start.
	 */
	public static void writeIntBigEndian(int v, byte[] buffer, int start) {
		if (buffer != null && (start + 4 <= buffer.length)) {
			//MSB first
			for(int i = 0; i < 4; i ++){
				// Byte i uses shift 8*(3-i), that is 24, 16, 8, 0, so v = 0x01020304 is stored as
				// 01, 02, 03, 04.
				buffer[start + i] =(byte) (v>> (8*(4 - (i+ 1))));
			}
		}
	}
	

	@Override
	public final void stopRecording()
	{
		thread.stopAll();
	}

	@Override
	public final void setTimeout(int timeout)
	{
	}

	@Override
	public final void setMode(int mode)
	{
	}

	@Override
	public final boolean isRecording()
	{
		return this.recorderTask != null ? recorderTask.isRunning() : false;
	}

	@Override
	public final void startRecording(long maxTime, RecordListener listener, RecordOutput storage)
	{
		if (!thread.isIdle())
			thread.stopAll();

		recorderTask = new AndroidAudioRecorder(audioConfig, listener, maxTime, storage);
		thread.addJob(recorderTask);
	}

	@Override
	public final String getMimeType()
	{
		return "audio/speex";
	}

}
