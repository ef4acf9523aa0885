/*
 * Shows one menu item as a focusable Android view and turns taps, long presses and touch state
 * into the framework's own events. A click marks the item as focused on a SelectableListView
 * handler and sends a DPAD_CENTER key-up, either to a SuggestionList handler or to the shared
 * KeyEventHandler, then clears the mark. A long press opens a context menu built from the model's
 * items. onTouchEvent tracks a pressed flag that onDraw uses, together with focus, to paint the
 * node highlighted. Height comes from the style, the component or the item icon, and is never
 * below 20.
 */
package com.fenvovel.ui.uilite.android.inner;

import android.content.Context;
import android.graphics.Canvas;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.fenvovel.framework.ui.Display2;
import com.fenvovel.framework.ui.Graphics;
import com.fenvovel.framework.ui.InputEvent;
import com.fenvovel.framework.ui.IntKey;
import com.fenvovel.framework.ui.PropertyBag;
import com.fenvovel.framework.ui.UiComponent;
import com.fenvovel.framework.uilite.Component;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.framework.uilite.Tree;
import com.fenvovel.framework.uilite.TreeNode;
import com.fenvovel.framework.uilite.android.AndroidComponent;
import com.fenvovel.framework.uilite.android.ComponentView;
import com.fenvovel.ui.uilite.ItemIndexer;
import com.fenvovel.ui.uilite.KeyEventHandler;
import com.fenvovel.ui.uilite.android.SelectableListView;
import com.fenvovel.ui.uilite.android.SuggestionList;
import com.fenvovel.ui.uilite.android.TextMenuItem;
import com.fenvovel.ui.uilite.inner.BackgroundView;

public final class ActionItemView extends BackgroundView implements
		View.OnClickListener, View.OnFocusChangeListener, View.OnLongClickListener,
		ComponentView {

	/**
	 * The model is kept here as well as passed to super; handler decides where clicks go and which
	 * focus index is painted.
	 */
	public ActionItemView(Context context, Component model, Toolkit painterFactory, Tree handler) {
		super(context, model, painterFactory);
		setFocusable(true);
		setOnClickListener(this);
		setOnFocusChangeListener(this);
		setOnLongClickListener(this);

		this.model = model;
		this.handler = handler;
	}

	private Component model;

	public Tree handler;

	/**
	 * Set on ACTION_DOWN and cleared on UP, CANCEL or OUTSIDE; onDraw paints the node highlighted
	 * while it is set.
	 */
	private boolean pressed;

	/**
	 * Passing null clears the mark; nothing happens unless the handler is a SelectableListView.
	 */
	private void notifyAction(Component target) {
		if (handler instanceof SelectableListView) {			
			((SelectableListView)handler).setFocusedItem(target);
		}
	}

	@Override
	public final int measureHeight(int measureSpec) {
		// Order of choice: the exact spec size, then the LOCK_B style value, then a usable
		// component.getWidth(), then the icon height, with 20 as the floor. For example an AT_MOST
		// spec, no style, a getWidth() of 0 and a 16-pixel icon give 16, which is raised to 20.
		int result = 0;

		int mode = MeasureSpec.getMode(measureSpec);
		int size = MeasureSpec.getSize(measureSpec);

		if (mode == MeasureSpec.EXACTLY) {
			result = size;
		} else {
			IntKey styleKey = ((AndroidComponent) component)
					.getStyle(Component.LOCK_B);
			// A style whose properties resolve to null leaves 0, which the floor turns into 20;
			// the width and icon fallbacks are not tried.
			if (styleKey != null) {
				PropertyBag bag = styleKey.handler
						.getProperties(styleKey);
				if (bag != null) {
					result = (Integer) bag.get(Component.LOCK_B);
				}
			} else {
				boolean valid = component.getWidth() != Integer.MAX_VALUE
				&& component.getWidth() != 2147483646
				&& component.getWidth() > 0;
				if (valid) {
					result = component.getWidth();
				} else {
					// Reached only with no style and no usable width; the model must then be a
					// TextMenuItem or the cast throws.
					TextMenuItem item = (TextMenuItem) model;
					Display2 icon = item.getIcon(false);
					if (icon != null) {
						result = icon.getHeight();
					}
				}
			}
		}
		if (result < 20) {
			result = 20;
		}
		return result;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (model instanceof AndroidComponent) {
			AndroidComponent comp = (AndroidComponent) model;
			// The flag is cleared before focus is requested, so a later re-attach does not take
			// focus again.
			if ((comp).pendingFocus) {
				comp.pendingFocus = false;
				requestFocusFromTouch();
			}
		}
	}

	@Override
	public final void onClick(View v) {
		KeyEvent event = new KeyEvent(KeyEvent.ACTION_UP,
				KeyEvent.KEYCODE_DPAD_CENTER);
		Component target = v instanceof ComponentView ? ((ComponentView) v)
				.getComponent() : null;

		// The item is marked focused only for the dispatch and unmarked afterwards, so the handler
		// sees it as focused while it reacts.
		notifyAction(getComponent());
		if (handler instanceof SuggestionList) {
			InputEvent e = host.createEvent(2, KeyEvent.KEYCODE_DPAD_CENTER, -2, null);
			handler.handleEvent(e);
		} else {
			// Other handlers get a synthetic DPAD_CENTER key-up for the clicked view's component,
			// which is null when v is not a ComponentView.
			KeyEventHandler.getInstance().onKeyUp(target,
					KeyEvent.KEYCODE_DPAD_CENTER, event);
		}
		notifyAction(null);
	}

	@Override
	public final void onCreateContextMenu(ContextMenu menu) {
		boolean valid = false;
		// With no items nothing is added and super is not called, so no menu is shown.
		UiComponent[] items = model.getItems(4);
		String title = null;
		if (items != null) {
			TextMenuItem menuItem = (TextMenuItem) model;
			title = menuItem.getLabel();
			if (title != null && title.length() != 0) {
				// keep only the text between the first '>' and the following '<'
				if (title.contains("<") && title.contains(">")) {
					// For example "<b>Save</b>" gives idx1 2, idx2 7 and the title "Save". A '>'
					// at index 0, or no '<' after it, leaves the title unchanged.
					int idx1 = title.indexOf(">");
					int idx2 = title.indexOf("<", idx1);
					if (idx1 > 0 && idx2 > 0) {
						title = title.subSequence(idx1 + 1, idx2).toString();
					}
				}
			} else {
				title = null;
			}

			menu.setHeaderTitle(title);

			for (int i = 0; i < items.length; i++) {
				// Each item's getWidth() is used as the menu item id and its position as the
				// order, all in group 6; items with empty titles are skipped.
				int id = items[i].getWidth();
				title = items[i].getTitle();
				if (title != null && title.length() > 0) {
					menu.add(6, id, i, title);
					valid = true;
				}
			}
		}

		// Focus is requested and super called only when at least one entry was added.
		if (valid) {
			setFocusableInTouchMode(true);
			requestFocus();
			super.onCreateContextMenu(menu);
		}
	}

	@Override
	public final void onDraw(Canvas canvas) {
		Graphics g = host.createGraphics(getWidth(), getHeight());
		g.setTarget(canvas);

		int focusIndex = -1;
		// focusIndex stays -1 unless the handler is an ItemIndexer, which then computes it for
		// this model.
		if (handler != null && handler instanceof ItemIndexer) {
			focusIndex = ((ItemIndexer) handler)
					.dispatchEvent((TreeNode) model);
		}
		((TreeNode) component)
				.paintNode(g, false,
						hasFocus() || pressed, focusIndex);
	}

	@Override
	public final void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			InputMethodManager manager = (InputMethodManager) getContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			try {
				manager.hideSoftInputFromWindow(getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public final boolean onLongClick(View v) {
		showContextMenu();
		// Returning true consumes the long press, so Android does not also deliver onClick for it.
		return true;
	}
	
	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			pressed = true;
		} else if (action == MotionEvent.ACTION_CANCEL
				|| action == MotionEvent.ACTION_UP
				|| action == MotionEvent.ACTION_OUTSIDE) {
			pressed = false;
		}
		// Repaints on every touch event so the pressed highlight follows the finger; super still
		// runs click and long-click detection.
		refresh();
		return super.onTouchEvent(event);
	}

}
