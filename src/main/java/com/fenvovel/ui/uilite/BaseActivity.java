/*
 * Routes Android activity callbacks to the framework's shared KeyEventHandler, passing along the
 * focused view and the current screen. Key events go first to the handler, then to the subclass
 * hooks, then to Activity. The options menu is rebuilt from the handler each time it is prepared.
 * It is rebuilt again on opening if it was prepared long enough before. Orientation changes post a
 * ClickDispatcher once the screen has a listener. showScreen sets currentScreen, which every
 * handler reads, so it must run before input can reach the right screen.
 */
package com.fenvovel.ui.uilite;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

import com.fenvovel.framework.ui.ListView2;
import com.fenvovel.framework.uilite.Component;
import com.fenvovel.framework.uilite.Model;
import com.fenvovel.framework.uilite.android.ComponentView;
import com.fenvovel.framework.uilite.android.InputController;
import com.fenvovel.framework.uilite.android.ScreenHelper;
import com.fenvovel.framework.uilite.android.UiThreadDispatcher;

/**
 * Base for all activities.
 * 
 */
public abstract class BaseActivity extends Activity {

	/**
	 * Mode from ScreenHelper.isLandscape at the last configuration change. It is -1 until the
	 * first change, so that change always differs when a screen with a listener is set.
	 */
	protected int lastOrientation = -1;

	/** Minimum time in milliseconds after which an opened menu is rebuilt. */
	private static int menuTimeout = 800;

	/**
	 * Set each time the options menu is prepared. While it is -1, onMenuOpened never rebuilds.
	 */
	private long menuOpenedTime = -1;

	protected IntentResultListener screenStack;

	protected Model currentScreen;

	/**
	 * 
	 * @param c
	 */
	public void applyConfiguration(final Configuration c) {
		// default implementation
	}

	/**
	 * 
	 * @param screen
	 * @param panel
	 */
	public void showScreen(final Model screen, final View panel) {
		// Stored before the content view changes, so that key and menu callbacks resolve against
		// the new screen.
		currentScreen = screen;
		super.setContentView(panel);
	}

	/**
	 * 
	 * @param screenStack
	 */
	public final void setScreenStack(final IntentResultListener screenStack) {
		this.screenStack = screenStack;
	}

	/**
	 * 
	 * @param keyCode
	 * @return
	 */
	protected boolean handleKeyDown(final int keyCode) {
		return false;
	}

	/**
	 * The screen shown, as getScreen gives it.
	 */
	public final ListView2 getCurrentScreen() {
		return getScreen();
	}

	public final ListView2 getScreen() {
		// Gives null when no screen has been shown yet.
		ListView2 current = null;
		if (currentScreen != null) {
			current = currentScreen;
		}
		return current;
	}

	/**
	 * 
	 * @param keyCode
	 * @return
	 */
	protected boolean handleKeyUp(final int keyCode) {
		return false;
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		final int currentMode = ScreenHelper.getInstance().isLandscape();
		// The dispatcher is posted only on a real mode change with a listener present. Any failure
		// while posting is swallowed, so applyConfiguration and super still run.
		if (currentScreen != null && currentScreen.getListener() != null
				&& lastOrientation != currentMode) {
			try {
				UiThreadDispatcher
						.getInstance()
						.postAction(
								new ClickDispatcher(this, currentMode));
			} catch (Throwable ignore) {
			}
		}
		applyConfiguration(newConfig);
		// Updated after applyConfiguration, so an override still sees the previous mode in
		// lastOrientation.
		lastOrientation = currentMode;
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onContextItemSelected(final MenuItem item) {
		KeyEventHandler.getInstance();
		final boolean handled = KeyEventHandler
				.getInstance()
				.onMenuItemClick(item, getCurrentFocus(), currentScreen);
		return handled;
	}

	@Override
	public void onContextMenuClosed(final Menu menu) {
		KeyEventHandler.getInstance();
	}

	@Override
	public void onCreateContextMenu(final ContextMenu menu, final View v,
			final ContextMenu.ContextMenuInfo menuInfo) {
		KeyEventHandler.getInstance();
		// the long-pressed view's menu, built as the options menu is built for the focused view
		KeyEventHandler.getInstance().onCreateMenu(menu, v, currentScreen);
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		boolean handled = false;
		// The search key is reported as unhandled and never reaches the handler, the subclass or
		// Activity.
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			handled = false;
		} else {
			Component current = null;
			final View v = getCurrentFocus();
			// A focused ComponentView supplies the target component. Otherwise the screen's
			// current container is used. With no screen at all, the key is consumed and goes
			// nowhere.
			if (v instanceof ComponentView) {
				current = ((ComponentView) v).getComponent();
			} else {
				if (currentScreen != null) {
					current = currentScreen.getCurrent();
				} else {
					return true;
				}
			}
			// The chain is handler, then handleKeyDown, then Activity, and it stops at the first
			// one that returns true.
			handled = KeyEventHandler
					.getInstance()
					.onKeyDown(current, keyCode, event);
			if (!handled) {
				handled = handleKeyDown(keyCode);
				if (!handled) {
					handled = super.onKeyDown(keyCode, event);
				}
			}
		}
		return handled;
	}

	@Override
	public boolean onKeyMultiple(final int keyCode, final int count,
			final KeyEvent event) {
		Component current = null;
		final View v = getCurrentFocus();
		if (v instanceof ComponentView) {
			current = ((ComponentView) v).getComponent();
		} else {
			if (currentScreen != null) {
				// Here a missing screen leaves current null, and null is passed on to the handler
				// instead of consuming the event.
				current = currentScreen.getCurrent();
			}
		}
		boolean handled = KeyEventHandler.getInstance().onKeyLongPress(current,
				keyCode, event);
		if (!handled) {
			handled = super.onKeyMultiple(keyCode, count, event);
		}
		return handled;
	}

	@Override
	public boolean onKeyUp(final int keyCode, final KeyEvent event) {
		Component current = null;
		final View v = getCurrentFocus();
		if (v instanceof ComponentView) {
			current = ((ComponentView) v).getComponent();
		} else {
			if (currentScreen != null) {
				current = currentScreen.getCurrent();
			}
		}
		final InputController ih = KeyEventHandler
				.getInstance();
		// handleKeyUp runs only when the handler's key-up dispatch returns false. With no handler
		// instance, the event goes straight to super.
		if (ih != null && (ih.onKeyUp(current, keyCode, event)
				|| handleKeyUp(keyCode))) {
			return true;
		} else {
			return super.onKeyUp(keyCode, event);
		}
	}

	@Override
	public boolean onMenuOpened(final int featureId, final Menu menu) {
		// Example: prepared at 1000 ms and opened at 1900 ms gives 900 > 800, so the menu is
		// cleared and rebuilt. Opened at 1500 ms gives 500, so the prepared menu is kept.
		if (menuOpenedTime > 0
				&& System.currentTimeMillis() - menuOpenedTime > menuTimeout) {
			menu.clear();
			KeyEventHandler.getInstance();
			KeyEventHandler
					.getInstance()
					.onCreateMenu(menu, getCurrentFocus(), currentScreen);
		}
		boolean handled = false;
		handled = super.onMenuOpened(featureId, menu);
		return handled;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		KeyEventHandler.getInstance();
		final boolean handled = KeyEventHandler
				.getInstance()
				.onMenuItemSelected(item, getCurrentFocus(), currentScreen);
		if (handled) {
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onOptionsMenuClosed(final Menu menu) {
		super.onOptionsMenuClosed(menu);
		final InputController ih = KeyEventHandler
				.getInstance();
		// Drops the handler's event handler, command queue and items once the menu is closed.
		ih.eventHandler = null;
		ih.commandQueue = null;
		ih.items = null;
	}

	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		super.onPrepareOptionsMenu(menu);
		final boolean handled = true;
		// The menu is cleared and refilled on every prepare. Returning true always lets it show.
		// The timestamp feeds the check in onMenuOpened.
		menu.clear();
		KeyEventHandler.getInstance();
		KeyEventHandler
				.getInstance()
				.onCreateMenu(menu, getCurrentFocus(), currentScreen);
		menuOpenedTime = System.currentTimeMillis();
		return handled;
	}

	@Override
	public boolean onTrackballEvent(final MotionEvent event) {
		final boolean handled = super.onTrackballEvent(event);
		return handled;
	}

}
