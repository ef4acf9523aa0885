/*
 * A Task whose run performs one of five app actions, chosen by actionId: stop the entry manager,
 * clear the renderer cache and item store 0, show a commute alert once the browser flow is
 * suspended, refresh the map control, or reinitialize speech recognition and restart the entry
 * manager. stop only sets a flag, and run reads it once before the action begins, so an action
 * already under way runs to its end. Any Throwable from an action is swallowed.
 */
package com.fenvovel.app;

import com.fenvovel.flow.AttributeMap;
import com.fenvovel.framework.thread.Task;
import com.fenvovel.module.ModuleFactory;
import com.fenvovel.module.audio.dsr.DsrManager;
import com.fenvovel.module.browser.BrowserFlow;
import com.fenvovel.module.entry.EntryKeys;
import com.fenvovel.module.entry.EntryManager;
import com.fenvovel.module.flow.FlowConstants;

/**
 * Runs one of several delayed actions, selected by an id.
 * 
 */
public class ActionTask implements Task {
	private boolean cancelled;
	private boolean running;
	private int actionId;

	/**
	 * Leaves actionId at 0, which matches no case, so run only toggles running.
	 */
	ActionTask() {
		cancelled = false;
		running = false;
	}
	
	public ActionTask(int actionId) {
		cancelled = false;
		running = false;
		this.actionId = actionId;
	}
	
	@Override
	public final void stop() {
		cancelled = true;
	}

	@Override
	public final boolean isRunning() {
		return running;
	}

	@Override
	public final boolean isStopped() {
		return cancelled;
	}

	@Override
	public final void run(int stage) {
		running = true;
		// This is the only cancellation check; stop has no effect once the switch is entered.
		if (!cancelled) {
			try {
				switch (actionId) {
				case 1:
					EntryManager.getInstance().stop();
					break;
				case 2:
					BaseApplication.getInstance().getRenderer().clearCache();
					ItemCache.getInstance().getItem(0).clear();
					break;
				case 3:
					try {
						Thread.sleep(500);
					} catch (Exception e) {
					}
					// Polls every 500 ms for at most 40 rounds, so the wait before the alert check
					// is at most 0.5 + 20 + 1.5 = 22 seconds.
					int i = 0;	
					while ((BrowserFlow.peekInstance() == null || !BrowserFlow.peekInstance().isSuspended()) && i < 40) {
						i++;
						// wait for the browser flow, at most 40 rounds
						try {
							Thread.sleep(500);
						} catch (Exception e) {
						}
					}
					try {
						Thread.sleep(1500);
					} catch (InterruptedException e) {
					}
					// The alert is skipped while the controller reports busy.
					if (!AppController.getInstance().busy) {
						AttributeMap params = new AttributeMap();
						params.put(EntryKeys.KEY_COMMUTE_LABEL, AppController.getInstance().label);
						ModuleFactory.getInstance().createCommuteAlert(null).requestDefault(params);
					}
					break;
				case 4:
					AppContext.getInstance().getMapControl().refresh();
					break;
				case 5:
					DsrManager.initialize();
					AttributeMap params = new AttributeMap();
					params.putBoolean(FlowConstants.KEY_REINITIALIZE, true);
					EntryManager.getInstance().start(params);
					break;					
				}
			} catch (Throwable e) {
			}
		}
		// Reached even when an action throws, because the catch above swallows every Throwable.
		running = false;
	}

}
