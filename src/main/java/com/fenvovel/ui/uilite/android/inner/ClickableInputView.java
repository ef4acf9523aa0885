/*
 * Shows a framework component as a focusable Android view that paints through the component's look
 * and feel. It reports clicks as DPAD_CENTER key-ups to the shared KeyEventHandler. While a click
 * is sent, a SoftKeyBar model records the component as its focused item and then clears it.
 * Touches go to InputController first; those it does not consume update the pressed flag and
 * repaint before the platform's default handling. Elements that isSpecialElement picks are forced
 * to screen width both when measured and when painted.
 */
package com.fenvovel.ui.uilite.android.inner;

import android.content.Context;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.fenvovel.framework.ui.Graphics;
import com.fenvovel.framework.uilite.Component;
import com.fenvovel.framework.uilite.Model;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.framework.uilite.Tree;
import com.fenvovel.framework.uilite.android.AndroidComponent;
import com.fenvovel.framework.uilite.android.ComponentView;
import com.fenvovel.framework.uilite.android.InputController;
import com.fenvovel.framework.uilite.android.ScreenHelper;
import com.fenvovel.ui.uilite.KeyEventHandler;
import com.fenvovel.ui.uilite.DualIconItem;
import com.fenvovel.ui.uilite.android.SoftKeyBar;
import com.fenvovel.ui.uilite.inner.BaseComponentView;

public class ClickableInputView extends BaseComponentView implements View.OnClickListener,
		View.OnFocusChangeListener, ComponentView {

	public ClickableInputView(Context context, Component component,
			Toolkit painterFactory) {
		super(context, component, painterFactory);
		setFocusable(true);
		
		setOnClickListener(this);
		setOnFocusChangeListener(this);
	}

	/**
	 * Tracks touch presses only while the view is focusable: set on ACTION_DOWN, cleared on UP,
	 * CANCEL or OUTSIDE.
	 */
	public boolean pressed;

	
	/**
	 * Does nothing unless the component's model is a SoftKeyBar; passing null clears the focused
	 * item.
	 */
	private void updateSelection(Component target) {
		Model model = component.getModel();
		if (model instanceof SoftKeyBar) {
			((SoftKeyBar) model).focusedItem = target;
		}
	}
	
	// a DualIconItem whose parent is a tree with flags 2000 spans the whole screen width
	private static boolean isSpecialElement(Component component) {
		boolean result = component != null && component instanceof DualIconItem;
		if (result) {
			Component tree = component.getParent();
			// The second getParent() call runs only after the instanceof check, so a null parent
			// yields false instead of throwing.
			result = tree instanceof Tree && component.getParent().getFlags() == 2000;
		}
		return result;
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (component instanceof AndroidComponent) {
			AndroidComponent comp = (AndroidComponent) component;
			// The flag is cleared first so focus is taken only once.
			if ((comp).pendingFocus) {
				comp.pendingFocus = false;
				requestFocusFromTouch();			
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		// Clicks on a view that is not focusable are ignored.
		if (isFocusable()) {
			KeyEvent event = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER);

			Component target = v instanceof ComponentView ? ((ComponentView) v)
					.getComponent() : null;
		

			updateSelection(getComponent());
			// target is null when v is not a ComponentView.
			KeyEventHandler.getInstance().onKeyUp(target, KeyEvent.KEYCODE_DPAD_CENTER, event);
			updateSelection(null);
		}
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		int width = getWidth(), height = getHeight();
		Graphics g = host.createGraphics(width, height);
		g.setTarget(canvas);
		
		if (isSpecialElement(component)) {
			// The explicit width is set again on every draw, before the look and feel paints.
			component.setExplicitWidth(ScreenHelper.getInstance().getScreenWidth());
		}
		
			// Without a look and feel nothing is painted.
			if (component.getLookAndFeel() != null) {
				component.getLookAndFeel().onShow(g,
						component);
			}
	}
	
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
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
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = measureWidth(widthMeasureSpec);
		// Special elements ignore the width spec and take the full screen width; height still
		// comes from measureHeight.
		if (isSpecialElement(component)) {
			width = ScreenHelper.getInstance().getScreenWidth();
		}
		setMeasuredDimension(width, measureHeight(heightMeasureSpec));
	}	
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
  		// When InputController consumes the event, pressed tracking, the repaint and the default
  		// handling in super are all skipped for it.
  		if (InputController.getInstance().onTouch(component, event)) {
  			return true;
  		}
		if (isFocusable()) {
			int action = event.getAction();
			if (action == MotionEvent.ACTION_DOWN) {
				pressed = true;
			} else if (action == MotionEvent.ACTION_CANCEL
					|| action == MotionEvent.ACTION_UP
					|| action == MotionEvent.ACTION_OUTSIDE) {
				pressed = false;
			}
			refresh();
		}
		return super.onTouchEvent(event);
	}

}
