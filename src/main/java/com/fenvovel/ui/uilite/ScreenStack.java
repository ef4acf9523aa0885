/*
 * Keeps the pushed screens as a Stack and switches the activity's visible screen, with work posted
 * to the UI thread through UiThreadDispatcher. If posting fails, the same work runs on the calling
 * thread. setFirst marks the stack busy and posts a PushScreenCallback, which attaches panes and
 * pushes. setLast starts the new screen and posts a SwitchScreenCallback. It then waits on lock up
 * to 100 ms for transitionDone and stops the previous screen. All stack access synchronizes on
 * lock. getLast and setLast first wait out a push started by another thread.
 */
package com.fenvovel.ui.uilite;

import android.content.Context;
import android.graphics.Rect;
import android.os.IBinder;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import java.util.Stack;

import com.fenvovel.framework.ui.ItemList;
import com.fenvovel.framework.ui.ListView2;
import com.fenvovel.framework.uilite.Model;
import com.fenvovel.framework.uilite.android.UiThreadDispatcher;
import com.fenvovel.ui.uilite.inner.KeyHandlingPanel;

/**
 * Stack of the screens shown in the base activity. A lock guards the screen
 * transitions.
 */
public final class ScreenStack extends Stack implements ItemList {

	/**
	 * Set by setFirst before posting and cleared by pushScreen. waitForTransition polls it.
	 */
	private boolean busy = false;

	/**
	 * Raised by SwitchScreenCallback, or directly when no switch is needed. setLast waits for it
	 * and then lowers it.
	 */
	protected boolean transitionDone = false;

	protected Object lock = new Object();

	private BaseActivity activity;

	/**
	 * Id of the thread that last pushed. Until the first push it is Long.MAX_VALUE, which makes
	 * waitForTransition return at once.
	 */
	private long lockOwnerId = Long.MAX_VALUE;

	/**
	 * Creates a new stack.
	 * 
	 * @param ctx
	 *            the base activity
	 */
	public ScreenStack(final Context ctx) {
		// The context must be a BaseActivity, or this cast throws ClassCastException.
		activity = (BaseActivity) ctx;
	}

	private static View findDeepestFocus(final View root) {
		View ret = null;
		// Follows getFocusedChild down while it is not null. It returns the root itself when
		// nothing inside has focus, and null for a plain View.
		if (root instanceof ViewGroup) {
			View next = root;
			ret = root;
			while (next instanceof ViewGroup) {
				next = ((ViewGroup) next).getFocusedChild();
				if (next != null) {
					ret = next;
				} else {
					break;
				}
			}
		}
		return ret;
	}

	/**
	 * Will block only if not already on UI thread.
	 */
	private void waitForTransition() {
		// Waits only when a different thread did the last push. It polls busy in 50 ms waits and
		// ignores interrupts.
		if (lockOwnerId != Thread.currentThread().getId()
				&& lockOwnerId != Long.MAX_VALUE) {
			synchronized (lock) {
				while (busy) {
					try {
						lock.wait(50);
					} catch (final InterruptedException e) {
						// ignore
					}
				}
			}
		}
	}

	final void pushScreen(final ListView2 screen) {
		// Recorded before taking the lock, so that a wait from this same thread is skipped.
		lockOwnerId = Thread.currentThread().getId();
		synchronized (lock) {
			try {
				if (screen instanceof UiScreen) {
					((UiScreen) screen).attachPanes();
				}
				push(screen);
			} finally {
				// Cleared in finally, so waiters stop polling even if attachPanes throws.
				busy = false;
			}
		}
	}

	@Override
	public final ListView2 getFirst() {
		final ListView2 first;
		synchronized (lock) {
			if (isEmpty()) {
				first = null;
			} else {
				// The top screen is popped, so it leaves the stack.
				first = (ListView2) pop();
			}
		}
		return first;
	}

	/**
	 * Hides the soft keyboard of the panel's window.
	 * 
	 * @param panel
	 */
	protected final void hideKeyboard(final View panel) {
		// "input_method" is the standard system service name for InputMethodManager.
		final InputMethodManager manager = ((InputMethodManager) activity
				.getSystemService("input_method"));
		try {
			final IBinder chosenOne = panel.getWindowToken();
			manager.hideSoftInputFromWindow(chosenOne, 0);
		} catch (final Throwable t) {
			// ignore
		}
	}

	@Override
	public final void setFirst(final ListView2 screen) {
		synchronized (lock) {
			busy = true;
			try {
				UiThreadDispatcher.getInstance().postAction(
						new PushScreenCallback(this, screen));
			} catch (Throwable t) {
				// If posting fails, the push runs on the calling thread while the lock is held.
				// The lock is reentrant, so this does not block.
				pushScreen(screen);
			}
		}
	}

	protected final void applyScreen(final Model reporter, final View panel,
			final boolean wait) {
		synchronized (lock) {
			if (!wait) {
				activity.showScreen(reporter, panel);
				// Measured once, while layoutMode is still 0 or below. For a screen height of 800,
				// a frame with top 0 and bottom 760 gives 40. A frame starting at top 25 gives 25.
				if (com.fenvovel.framework.uilite.android.ScreenHelper.getInstance()
						.layoutMode <= 0) {
					final Rect frame = new Rect();
					panel.getRootView().getWindowVisibleDisplayFrame(frame);
					com.fenvovel.framework.uilite.android.ScreenHelper.getInstance()
							.layoutMode = frame.top == 0 && frame.bottom > 0
									? com.fenvovel.framework.uilite.android.ScreenHelper
											.getInstance()
											.getScreenHeight()
											- frame.bottom
									: frame.top;
					com.fenvovel.framework.uilite.android.ScreenHelper.getInstance()
							.bounds = new Rect();
					panel.getRootView().getWindowVisibleDisplayFrame(
							com.fenvovel.framework.uilite.android.ScreenHelper
									.getInstance().bounds);
				}
				// With keys or a trackball, focus is pushed to the deepest focused view by
				// clearing and requesting it again. In touch mode, focus is dropped.
				if (!panel.isInTouchMode()) {
					if (!panel.hasFocus()) {
						panel.requestFocus();
					}
					View win = findDeepestFocus(panel);
					if (win != null) {
						win.clearFocus();
						win.requestFocus();
					}
				} else {
					panel.clearFocus();
				}
			} else {
				// With wait set, the panel is only redrawn.
				panel.invalidate();
			}
		}
	}

	@Override
	public final ListView2 getLast() {
		waitForTransition();
		ListView2 last = null;
		synchronized (lock) {
			if (size() > 0) {
				last = (ListView2) peek();
			} else {
				last = null;
			}
		}
		return last;
	}

	@Override
	public final void setLast(final ListView2 screen) {
		waitForTransition();
		synchronized (lock) {
			// A screen that is not a Model is ignored.
			if (!(screen instanceof Model)) {
				return;
			}
			if (screen instanceof UiScreen) {
				final Model reporter = (Model) screen;
				// A screen its flow does not cache is shown without being registered (pushed), so
				// its panes are attached here.
				if (!contains(screen)) {
					((UiScreen) screen).attachPanes();
				}
				final KeyHandlingPanel panel = ((UiScreen) screen)
						.getPanelView();
				Model previous = null;
				// The previous screen is the one the activity shows, or the top of the stack when
				// the activity shows none.
				if (getNext() instanceof Model) {
					previous = (Model) getNext();
				} else {
					previous = null;
				}
				// Running means a focus-trapped popup is up, and removeView(null) dismisses it
				// before the switch.
				if (previous != null && previous.isRunning()) {
					previous.removeView(null);
				}
				final KeyHandlingPanel panelToStop = (previous != null) ? ((UiScreen) previous)
						.getPanelView() : null;
				reporter.start();
				final ListView2 current = activity.getScreen();
				// A switch is posted only when the activity is not already showing this panel.
				if (!(current instanceof UiScreen && panel
						.equals(((UiScreen) current).getPanelView()))) {
					try {
						UiThreadDispatcher.getInstance().postAction(
								new SwitchScreenCallback(this, panelToStop,
										reporter, panel));
					} catch (Throwable t) {
						applyScreen(reporter, panel, false);
					}
				} else {
					panel.postInvalidate();
					// no SwitchScreenCallback to wait for
					transitionDone = true;
				}
				// allow async call to happen
				synchronized (lock) {
					// wait releases the monitor, so the posted callback can take the lock and set
					// transitionDone. After 100 ms this goes on regardless.
					if (!transitionDone) {
						try {
							lock.wait(100);
						} catch (final InterruptedException ignored) {
						}
					}
				}
				transitionDone = false;
				// The old screen is stopped unless it is the screen just shown.
				if (previous != null && !previous.equals(reporter)) {
					previous.stop();
					remove(previous);
				}
			}
		}
	}

	@Override
	public final ListView2 getNext() {
		// Falls back to the top of the stack when the activity has no screen yet.
		return activity.getScreen() == null ? getLast() : activity
				.getScreen();
	}

	@Override
	public final void setNext(final ListView2 screen) {
		// The push is posted first and the screen is shown second.
		setFirst(screen);
		setLast(screen);
	}

	@Override
	public final void clear() {
		synchronized (lock) {
			removeAllElements();
		}
	}

	/**
	 * Tells whether the stack holds the element; nothing is removed.
	 */
	@Override
	public final boolean remove(final ListView2 element) {
		boolean ret = false;
		synchronized (lock) {
			ret = super.contains(element);
		}
		return ret;
	}

	@Override
	public final int size() {
		// Not synchronized on lock, unlike the other accessors.
		return super.size();
	}


}
