/*
 * Draws a progress bar whose percentage creeps toward 100, slowing as it nears the end. It is
 * stepped either by a TaskScheduler calling onDue or, with no scheduler, by framework events of
 * type 52. Each step maps the percentage into the from/to range as the reported value and
 * invalidates the component. setValue can jump the percentage forward. setRange and restart reset
 * counters or remove the scheduled task.
 */
package com.fenvovel.ui.uilite;

import android.content.Context;
import android.view.ViewGroup;

import java.util.Hashtable;

import com.fenvovel.framework.thread.Schedulable;
import com.fenvovel.framework.thread.TaskScheduler;
import com.fenvovel.framework.ui.InputEvent;
import com.fenvovel.framework.uilite.Slider;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.framework.uilite.android.AndroidComponent;
import com.fenvovel.framework.uilite.android.ViewWrapper;
import com.fenvovel.ui.uilite.inner.AttachableView;

/**
 * Progress bar. 
 *
 *
 */
public final class ProgressView extends AndroidComponent implements
		Schedulable, Slider {

	private int fromValue = 0;

	private int toValue = 100;

	/**
	 * Percentage from 0 to 100. It only rises between resets.
	 */
	private int progress = 0;

	/**
	 * The reported value, recomputed only by step from progress and the range.
	 */
	private int value = 0;

	private int minDuration = 0;

	/**
	 * Ticks since the step size was last chosen. A step happens when this is a multiple of
	 * stepSize.
	 */
	private int tickCount = 0;

	/**
	 * Number of ticks per one-percent step, between 1 and 20.
	 */
	private int stepSize = 1;

	private long startTime;

	private AttachableView innerView;

	public TaskScheduler listener;

	/**
	 * 
	 * @param id
	 * @param context
	 * @param fc
	 */
	public ProgressView(final int id, final Context context,
			final Toolkit fc) {
		this(id, context, fc, null);
	}

	/**
	 * 
	 * @param id
	 * @param context
	 * @param fc
	 * @param listener
	 */
	public ProgressView(final int id, final Context context,
			final Toolkit fc, final TaskScheduler listener) {
		super(id, context, fc);
		this.listener = listener;
		innerView = new AttachableView(this, context, fc);
		innerView.setId(id);
	}

	/**
	 * 
	 * @param id
	 * @param model
	 * @param context
	 * @param toolkit
	 * @param listener
	 */
	public ProgressView(final int id, final Hashtable model,
			final Context context, final Toolkit toolkit,
			final TaskScheduler listener) {
		super(id, model, context, toolkit);
		this.listener = listener;
		innerView = new AttachableView(this, context, toolkit);
		innerView.setId(id);
	}

	/**
	 * Advances the progress by one percent every few ticks; the closer to
	 * the end, the more ticks each step takes.
	 */
	private void step() {
		// Ticks per step grow with the remaining distance shrinking. At progress 0, dx 100 gives
		// 1. At 50, dx 50 gives 2. At 90, dx 10 gives 10. At 96, 100/4 = 25 is capped to 20. At
		// 100, dx 0 keeps the old size.
		if (tickCount % stepSize == 0) {
			final int dx = 100 - progress;
			if (dx > 0) {
				stepSize = 100 / dx;
				tickCount = 0;
			}
			if (stepSize > 20) {
				stepSize = 20;
			}
			progress++;
			if (progress > 100) {
				progress = 100;
			}
			// Integer arithmetic: with range 10 to 100 and progress 50, this is 10 + 50*90/100 =
			// 55.
			value = fromValue + progress * (toValue - fromValue) / 100;
			invalidateAll();
		}
		tickCount++;
	}

	@Override
	public final ViewWrapper getViewWrapper() {
		return innerView;
	}

	@Override
	protected final ViewGroup.LayoutParams createLayoutParams() {
		return null;
	}

	@Override
	public final void setValue(final int val) {
		// Lower values are ignored and higher ones are capped at 100. For example, setValue(150)
		// on progress 30 gives 100.
		if (val > progress) {
			if (val > 100) {
				progress = 100;
			} else {
				progress = val;
			}
		}
		invalidateAll();
	}

	@Override
	public final boolean handleEvent(final InputEvent e) {
		final boolean handled = super.handleEvent(e);
		// Type 52 is looked at only when super declines, and the result stays super's, so a tick
		// never reports itself handled.
		if (!handled) {
			switch (e.getType()) {
			// Ticks drive the bar here only when no scheduler is set; with a scheduler, onDue
			// steps it instead.
			case 52:
				if (listener == null) {
					step();
				}
				break;
			}
		}
		return handled;
	}

	@Override
	public final void revalidate() {
		super.revalidate();
		innerView = null;
	}

	@Override
	public final void setLastRun(final long time) {
		// Kept for the scheduler, which reads it back through getLastRun.
		startTime = time;
	}

	@Override
	public final void onDue(final long time) {
		step();
	}

	@Override
	public final void setRange(final int from, final int to) {
		fromValue = from;
		toValue = 100;
		progress = 0;
		tickCount = 0;
		stepSize = 1;
	}

	@Override
	public final int getValue() {
		return value;
	}

	public final void restart() {
		// Without a scheduler nothing happens. With one, the range goes back to 0..100 and this
		// task is dropped from the scheduler.
		if (listener != null) {
			fromValue = 0;
			toValue = 100;
			listener.removeTask(this);
		}
	}

	@Override
	public final long getLastRun() {
		return startTime;
	}

	@Override
	public final long getInterval() {
		// At least 200 ms: 0 gives 200, and after setStep it is 800.
		return minDuration > 200 ? minDuration : 200;
	}

	@Override
	public final void setStep(final int step) {
		minDuration = 800;
	}
}
