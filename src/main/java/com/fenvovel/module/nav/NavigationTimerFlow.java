/*
 * UI handler for NavigationFlow that only filters commands and input; every view hook returns
 * null. refresh removes it from the scheduler and drops activeView. isFlagged refuses two commands
 * while lockStateKey is set. checkEvent maps a few input events to result codes before deferring
 * to UiFlow.
 */
package com.fenvovel.module.nav;

import com.fenvovel.framework.audio.AudioHost;
import com.fenvovel.framework.thread.Schedulable;
import com.fenvovel.framework.ui.InputEvent;
import com.fenvovel.framework.uilite.Focusable;
import com.fenvovel.framework.uilite.Model;
import com.fenvovel.framework.uilite.Slider;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.module.flow.UiFlow;

public final class NavigationTimerFlow extends UiFlow
		implements Schedulable,NavigationKeys {
	/**
	 * Scheduler timing: a 100 ms interval, with lastTickMs kept for the scheduler; onDue does
	 * nothing.
	 */
	private long   intervalMs = 100L;
	private long   lastTickMs = -1L;
	private Slider activeView;

	public NavigationTimerFlow(final AudioHost audioHost,final Toolkit toolkit) {

		super(audioHost,toolkit);
	}

	@Override
	public final void refresh() {

		super.refresh();
		this.audioSession.getTaskScheduler().removeTask(this);
		this.activeView = null;
	}

	@Override
	protected final Focusable findCachedView(final int id) {

		return null;
	}

	@Override
	protected final Model refreshView(final int id,final Model model) {

		return null;
	}

	@Override
	public final boolean isFlagged(final int command) {

		// Example: with lockStateKey set, -2147466646 yields false without asking super. Any other
		// command, or no lock, returns super.isFlagged.
		return(command != -2147466642 && command != -2147466646 || !this.context.isSet(lockStateKey)) && super.isFlagged(command);
	}

	@Override
	public final int checkEvent(final int command,final InputEvent event) {

		// For -2147466646, a type-2 event with count -7 returns 2, and event type 16101 with count
		// -2 returns 16101. Anything else falls into the -2147466643 test, which repeats the -7
		// check, and then into super.checkEvent.
		switch(command) {
			case -2147466646:
				if(event.getType() == 2) {
					if(event.getCount() == -7) {
						return 2;
					}

					if(event.getEventType() == 16101 && event.getCount() == -2) {
						return 16101;
					}
				}
				// falls through
			case -2147466643:
				if(event.getType() == 2 && event.getCount() == -7) {
						return 2;
					}
				// falls through
			default:
				return super.checkEvent(command,event);
		}
	}

	@Override
	protected final Model createView(final int id) {

		return null;
	}

	@Override
	public final void setLastRun(final long time) {

		this.lastTickMs = time;
	}

	@Override
	public final long getLastRun() {

		return this.lastTickMs;
	}

	@Override
	public final void onDue(final long time) {}

	@Override
	public final long getInterval() {

		return this.intervalMs;
	}
}
