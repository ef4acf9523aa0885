package com.fenvovel.audio.android;

import android.content.Context;
import com.fenvovel.framework.audio.AudioHost;
import com.fenvovel.framework.audio.record.AudioRecorder;
import com.fenvovel.framework.audio.record.RecordListener;
import com.fenvovel.framework.audio.record.RecordOutput;
import com.fenvovel.framework.thread.ThreadManager;

public class PcmRecorder implements AudioRecorder
{
	private ThreadManager thread;

	private Context context;

	private AudioHost audioConfig;

	private AndroidMediaRecorder recorder;

	private int bufferSize;

	private int started;

	private int enabled;

	public PcmRecorder()
	{
	}

	protected PcmRecorder(Context ctx, ThreadManager threads, AudioHost param)
	{
		// 256 * 1024 = 262144 bytes, passed to every recorder this object starts.
		bufferSize = 256 * 1024;
		started = 0;
		enabled = 1;
		context = ctx;
		thread = threads;
		audioConfig = param;
	}

	/**
	 * find the kth largest element in the array. The array is partially
	 * reordered in descending order.
	 * 
	 * @param a
	 *            array
	 * @param k
	 *            kth number, limited to the array length
	 * @return a[k - 1] after the partial ordering
	 */
	public static int findKth(int[] a, int k)
	{
		// k is clamped to the array length. k must be at least 1 and the array non-empty, or a[kth
		// - 1] is out of bounds. Example: {3, 9, 1, 7} with k = 2 returns 7.
		int kth = a.length < k ? a.length : k;
		quickSelect(a, 0, a.length - 1, kth);
		return a[kth - 1];
	}

	public static void swap(int[] a, int left, int right)
	{
		int temp = a[left];
		a[left] = a[right];
		a[right] = temp;
	}

	public static void quickSelect(int[] a, int p, int r, int k)
	{
		// Partitions in descending order, with a[p] as pivot. Values >= pivot go to the front, so
		// ties stay on the left.
		while (r > p)
		{
			int pivot = a[p];
			// The pivot is parked at r during the scan, then swapped into its final slot pivotSlot.
			swap(a, p, r);
			int pivotSlot = p;
			int i;
			for (i = p; i < r; i++)
			{
				if (a[i] >= pivot)
				{
					swap(a, i, pivotSlot);
					pivotSlot++;
				}
			}

			swap(a, r, pivotSlot);

			// The left part is always recursed. Stopping once pivotSlot >= k means index k - 1 already
			// lies in an ordered left part.
			quickSelect(a, p, pivotSlot - 1, k);
			if (pivotSlot >= k)
			{
				return;
			}
			p = pivotSlot + 1;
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
		// Any call clears the flag, whatever timeout is passed. It affects only recorders created
		// by a later startRecording().
		enabled = 0;
	}

	@Override
	public final void setMode(int mode)
	{
		// Any call sets the flag, whatever mode is passed. It affects only recorders created by a
		// later startRecording().
		started = 1;
	}

	@Override
	public final boolean isRecording()
	{
		return recorder != null ? recorder.isRunning() : false;
	}

	@Override
	public final void startRecording(long maxTime, RecordListener listener, RecordOutput storage)
	{
		if (!thread.isIdle()) {
			thread.stopAll();
		}		
		
		// bufferSize, started and enabled are taken as they stand at this call.
		recorder = new AndroidMediaRecorder(context, audioConfig, listener, bufferSize, maxTime, storage, started, enabled);
		thread.addJob(recorder);
	}

	@Override
	public final String getMimeType()
	{
		// Returns null before the first startRecording().
		return recorder != null ? recorder.mimeType : null;
	}

}
