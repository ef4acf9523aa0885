package com.fenvovel.flow;

import com.fenvovel.framework.uilite.Model;

import java.util.Vector;

/**
 * History is newest-first, so index 0 holds the last cached view.
 */
public abstract class ViewCacheFlow extends BaseFlow {
	private Vector history;
	private boolean reset;

	public static void setForceReload(boolean forceReload) {
		ViewCacheFlow.forceReload = forceReload;
	}

	public ViewCacheFlow() {
		history = new Vector();
	}

	/**
	 * Returning to a cached view drops every newer entry. For example, a match at index 2 removes
	 * entries 0 and 1, leaving it at index 0.
	 */
	private Model findCachedView(int code) {
		Model reused = null;
		int backLimit = 0;
		for (int i = 0; i < history.size(); i++) {
			ViewEntry current = (ViewEntry) history.elementAt(i);
			if (current.key == code) {
				reused = current.view;
				backLimit = i;
				break;
			}
		}
		if (null != reused) {
			for (int i = 0; i < backLimit; i++) {
				removeNewestEntry();
			}
		}
		// Drop a cached view that no longer has a current screen
		if (null != reused) {
			if (null == reused.getCurrent()) {
				removeNewestEntry();
				reused = null;
			}
		}
		return reused;
	}

	private void removeNewestEntry() {
		synchronized (history) {
			if (history.size() > 0) {
				history.removeElementAt(0);
			}
		}
	}

	private void cacheView(Model newView, int code) {
		// First register this guy with the UI manager so we know it is alive
		uiManager.register(newView);
		ViewEntry newCached = new ViewEntry(this);
		newCached.key = code;
		newCached.view = newView;
		synchronized (history) {
			history.insertElementAt(newCached, 0);
		}
	}

	@Override
	public void refresh() {
		synchronized (history) {
			// One unregister per cached view, matching the register in cacheView.
			while (history.size() > 0) {
				// Tell the uimanager we are no longer needing the view
				uiManager.unregister();
				// Then remove it from our cache
				history.removeElementAt(0);
			}
		}
	}

	/**
	 * Whether the view loaded for code is kept for reuse; every view is by default.
	 */
	public boolean canCacheScreen(int code) {
		return true;
	}

	protected abstract Model refreshView(int code, Model current);

	protected abstract Model createView(int code);

	protected void onViewShown(Model current, int code) {
	}

	protected Model loadView(int code) {
		return createView(code);
	}

	@Override
	protected final Model createView() {
		return (Model) uiManager.current();
	}

	@Override
	protected final boolean dispatchCommand(int code) {
		Model loadView = findCachedView(code);
		if (null == loadView) {
			loadView = loadView(code);
			if (null != loadView) {
				loadView.setListener(this);
				// Register this guy with the UI manager so we know it is alive
				// and cache it here
				if (canCacheScreen(code)) {
					cacheView(loadView, code);
				}
			}
		} else {
			Model refreshed = refreshView(code, loadView);
			// After trimming, the found entry is newest, so a different view from refreshView
			// replaces it.
			if (null != refreshed && refreshed != loadView) {
				// New view has been chosen so remove oldview
				removeNewestEntry();
				// Then add it to the UI manager and cache a reference to it
				refreshed.setListener(this);
				cacheView(refreshed, code);
				loadView = refreshed;
			}
		}
		boolean ret = true;
		if (null == loadView) {
			ret = false;
		} else {
			// Detaches the previous screen before the view is shown again.
			if (loadView.isRunning() || null != currentScreen) {
				loadView.removeView(currentScreen);
			}
			currentScreen = null;
			// Don't reset if we are forcing a screen reload
			if (true == forceReload || loadView != uiManager.current()) {
				showView(loadView);
			} else {
				// Reset if not a new load
				loadView.reset();
				reset = false;
			}
			onViewShown(loadView, code);
		}
		return ret;
	}

	/**
	 * Sets the flag dispatchCommand checks before resetting a view that is already current.
	 */
	protected final void invalidateCache() {
		reset = true;
	}

	/**
	 * Static, so it applies to every flow.
	 */
	private static boolean forceReload = false;
}
