/*
 * A top-level screen model holding a top pane and a main pane from the toolkit, plus at most one
 * current popup dialog. Its panes are added to a KeyHandlingPanel by attachPanes. It works out the
 * display size once at construction. Events handed to it go to its listener, or through the panes
 * and the controller, which is the main pane or a running popup. start and stop hook it into and
 * out of the toolkit, and addView and removeView manage the popup under lock.
 */
package com.fenvovel.ui.uilite;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.fenvovel.framework.ui.EventFilter;
import com.fenvovel.framework.ui.InputEvent;
import com.fenvovel.framework.ui.UiComponent;
import com.fenvovel.framework.uilite.Component;
import com.fenvovel.framework.uilite.Container;
import com.fenvovel.framework.uilite.Focusable;
import com.fenvovel.framework.uilite.Model;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.framework.uilite.android.ComponentContainer;
import com.fenvovel.framework.uilite.lnf.StyleApplier;
import com.fenvovel.ui.uilite.inner.KeyHandlingPanel;

/**
 * A <code>UiScreen</code> defines the active top-level user interface.
 */
public class UiScreen implements Model {

	/**
	 * Container from createContainer(-1) with layout manager 1. It is attached above the main
	 * pane.
	 */
	protected Container topPane;

	protected Toolkit container;

	/**
	 * Container from createContainer(-2) with layout manager 2. It fills the space left in the
	 * panel.
	 */
	protected Container mainPane;

	private EventFilter listener;

	/** The current popup. */
	private Focusable currentPopup;

	/** Configured skin. */
	private StyleApplier lookAndFeel;

	private int screenId;
	
	private boolean sizeKnown;

	private KeyHandlingPanel panelView;

	private int displayWidth, displayHeight;
	
	/**
	 * Guards currentPopup across addView, removeView and isRunning.
	 */
	private Object lock = new Object();

	/**
	 * Starts a user interface using the supplied skin .
	 * 
	 * @param theme
	 *            the theme used for styling the UI.
	 */
	public UiScreen(final int id, final StyleApplier theme, final Context ctx,
			final Toolkit creator) {
		screenId = id;
		sizeKnown = true;
		topPane = creator.createContainer(-1);
		topPane.setModel(this);
		topPane.setLayoutManager(creator
				.createLayoutManager(1));
		mainPane = creator.createContainer(-2);
		mainPane.setModel(this);
		mainPane.setLayoutManager(creator
				.createLayoutManager(2));
		lookAndFeel = theme;
		container = creator;
		// sizeKnown was set just above, so the display size is always read here.
		if (sizeKnown) {
			displayWidth = com.fenvovel.framework.uilite.android.ScreenHelper.getInstance()
					.getScreenWidth();
			// Screen height minus layoutMode. For example, 800 with a 40 offset gives 760.
			displayHeight = com.fenvovel.framework.uilite.android.ScreenHelper.getInstance()
					.getScreenHeight()
					- com.fenvovel.framework.uilite.android.ScreenHelper.getInstance()
							.layoutMode;
		}
		// The toolkit must be a UiFactory2, or this cast throws ClassCastException.
		panelView = ((UiFactory2) container)
				.getInnerHelper();
		panelView.setItemHolder(this);
		panelView.setTheme(theme);
	}

	@Override
	public final int getScreenId() {
		return screenId;
	}

	/**
	 * Sets the event listener.
	 * 
	 * @param listener
	 *            the listener
	 */
	@Override
	public final void setListener(final EventFilter listener) {
		this.listener = listener;
	}

	@Override
	public final void addView(final Focusable focusable) {
		synchronized (lock) {
			// Only UiDialog popups are accepted. Anything else is ignored, so currentPopup is
			// always a UiDialog or null.
			if (!(focusable instanceof UiDialog)) {
				return;
			}
			// A trapped old dialog is dismissed and waited for. A different old dialog is
			// validated, and its Android dialog, if any, is dismissed and reported.
			if (currentPopup instanceof UiDialog) {
				if (((UiDialog) currentPopup).isFocusTrapped()) {
					removeView(currentPopup);
				}
				if (!currentPopup.equals(focusable)) {
					currentPopup.validateTree();
					if (((UiDialog) currentPopup).getDialog() != null) {
						((UiDialog) currentPopup).getDialog().dismiss();
						((UiDialog) currentPopup)
								.onDialogDismissed(null);
					}
				}
			}
			currentPopup = focusable;
			currentPopup.setModel(this);
			((UiDialog) currentPopup).showDialog();
		}
	}

	@Override
	public final boolean addEvent(final InputEvent event) {
		boolean ret = false;
		// The handler is set before filtering. With no listener the event is reported as not
		// accepted.
		event.setHandler(this);
		if (listener != null) {
			ret = listener.accept(event);
		}
		return ret;
	}

	/**
	 * Gets the items of the deepest focused component, or of its nearest
	 * ancestor that has any.
	 */
	@Override
	public final UiComponent[] getItemsAt(final int selectedOption) {
		UiComponent[] ret = null;
		com.fenvovel.framework.uilite.android.ScreenHelper.getInstance();
		Component c = getController();
		Component next = c;
		// Descends through the focused children from the controller until it reaches a component
		// with no focused child.
		while (next != null && c instanceof Container) {
			next = ((Container) c).getFocused();
			if (next != null) {
				c = next;
			} else {
				break;
			}
		}
		final Component comp = c;
		Component root = comp;
		// Climbs from that component through its parents. It returns the first non-null item
		// array, or null if none has one.
		while (root != null) {
			ret = root.getItems(selectedOption);
			if (ret != null) {
				break;
			}
			root = root.getParent();
		}
		return ret;
	}

	/**
	 * @return the panelView
	 */
	public final KeyHandlingPanel getPanelView() {
		return panelView;
	}

	/**
	 * Gets the listener, if any.
	 * 
	 * @return the listener
	 */
	@Override
	public final EventFilter getListener() {
		return listener;
	}

	@Override
	public void removeEvent(final InputEvent event) {
		if (topPane != null) {
			// The event goes to the top pane first, and then to the controller.
			topPane.handleEvent(event);
		}
		final Component controller = getController();
		if (controller != null) {
			controller.handleEvent(event);
		}
	}

	/**
	 * Un-does addView().
	 * 
	 * @param focusable
	 *            the popup to dismiss
	 */
	@Override
	public final void removeView(final Focusable focusable) {
		synchronized (lock) {
			final Focusable toRemove = focusable;
			// The popup passed in takes priority. Otherwise the current popup is dismissed. In
			// both cases currentPopup itself stays set.
			if (toRemove instanceof UiDialog) {
				((UiDialog) toRemove).dismissAndWait();
			} else if (currentPopup instanceof UiDialog) {
				((UiDialog) currentPopup).dismissAndWait();
			}			
		}
	}

	public UiComponent[] getExtraItems(int selectedOption) {
		return null;
	}

	@Override
	public final int getFirstIndex() {
		// Gives the display width measured at construction.
		return displayWidth;
	}

	@Override
	public final int getLastIndex() {
		// Gives the display height measured at construction, already reduced by layoutMode.
		return displayHeight;
	}

	@Override
	public final void start() {
		if (container != null) {
			container.setModel(this);
		}
	}

	@Override
	public final void stop() {
		if (container instanceof UiFactory2) {
			// The model is cleared only if this screen is still the factory's reporter, so
			// stopping an old screen leaves a newer one hooked in.
			if (((UiFactory2) container).reporter == this) {
				container.setModel((Model) null);
			}
		}
	}

	@Override
	public final void reset() {
		if (panelView != null) {
			panelView.invalidate();
		}
	}

	@Override
	public final boolean isRunning() {
		boolean ret = false;
		synchronized (lock) {
			// Running means a popup exists and its focus is trapped. The cast holds because
			// addView stores only UiDialog.
			ret = currentPopup != null && ((UiDialog) currentPopup).isFocusTrapped();	
		}
		return ret;
	}

	@Override
	public final Container getRoot() {
		return topPane;
	}

	@Override
	public final Container getCurrent() {
		return mainPane;
	}

	@Override
	public final Focusable getView() {
		// Gives null unless a trapped popup is up.
		return isRunning() ? currentPopup : null;
	}

	/**
	 * Returns the running popup unless it has a container, else the main pane.
	 */
	@Override
	public Component getController() {
		final Focusable override = getView();
		final Container focused = override;
		return focused == null || override.getContainer() != null ? mainPane
				: focused;
	}

	/**
	 * Adds the views of the top and main panes to the panel.
	 */
	public void attachPanes() {
		ComponentContainer comp = null;
		LinearLayout.LayoutParams layoutParams = null;
		// Added only when it has children. It is view-disabled, spans the width at its wrapped
		// height, and is laid out right away.
		if (topPane instanceof ComponentContainer
				&& topPane.countChildren() != 0) {
			comp = (ComponentContainer) topPane;
			comp.setViewEnabled(false);
			final View view = comp.getViewWrapper().getSecondaryView();
			layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			panelView.addView(view, layoutParams);
			if (comp.getLayoutManager() != null) {
				comp.getLayoutManager().layoutChildren(comp);
			}
		}
		if (mainPane instanceof ComponentContainer
				&& mainPane.countChildren() != 0) {
			comp = (ComponentContainer) mainPane;
			final View view = comp.getViewWrapper().getSecondaryView();
			// Weight 1 lets the main pane take the height left under the top pane.
			layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1);
			panelView.addView(view, layoutParams);
			if (comp.getLayoutManager() != null) {
				comp.getLayoutManager().layoutChildren(comp);
			}
		}
	}
}
