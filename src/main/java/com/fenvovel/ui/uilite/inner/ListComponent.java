/*
 * ListView for a uilite list component, set up for single choice with no dividers and a selector
 * image taken from the ComponentRegistry. Row clicks reach KeyEventHandler as centre-key releases
 * on the row's component. The look and feel is painted under the rows, and after every key press
 * or touch the list sees, the soft keyboard is hidden.
 */
package com.fenvovel.ui.uilite.inner;

import android.content.Context;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.fenvovel.framework.ui.ComponentRegistry;
import com.fenvovel.framework.ui.Display2;
import com.fenvovel.framework.ui.ErrorCodes;
import com.fenvovel.framework.ui.Graphics;
import com.fenvovel.framework.uilite.Component;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.framework.uilite.android.ComponentView;
import com.fenvovel.framework.uilite.android.drawable.BitmapDrawable;
import com.fenvovel.ui.uilite.KeyEventHandler;

public final class ListComponent extends ListView implements AdapterView.OnItemClickListener, ComponentView {
	private Context context;
	private Component component;
	private Toolkit host;

	public ListComponent(Context context, Component component, Toolkit host) {
		// The fading edge is turned off after the shared setup in the private constructor.
		this(context, component, host, 1);
		setVerticalFadingEdgeEnabled(false);
	}

	private ListComponent(Context context, Component component, Toolkit host, int variant) {
		super(context);
		this.context = context;
		this.component = component;
		this.host = host;
		// 1 is CHOICE_MODE_SINGLE; a cache colour hint of 0 is transparent, so what is painted
		// behind the rows stays visible while scrolling.
		setChoiceMode(1);
		setOnItemClickListener(this);
		setDividerHeight(0);
		setDivider(null);
		setCacheColorHint(0);
		Display2 selectedButton = ComponentRegistry.getInstance().getComponentByKey(ErrorCodes.DEFAULT_CODE);
		setSelector(new BitmapDrawable(selectedButton));
	}

	private void hideKeyboard(View view) {
		if (view != null) {
			((InputMethodManager) this.context.getSystemService("input_method")).hideSoftInputFromWindow(view.getWindowToken(), 2);
		}
	}

	@Override
	public final Component getComponent() {
		return this.component;
	}

	@Override
	public final View getPrimaryView() {
		return this;
	}

	@Override
	public final void dispatchDraw(Canvas canvas) {
		if (this.component.getLookAndFeel() != null) {
			Graphics g = this.host.createGraphics(getWidth(), getHeight());
			g.setTarget(canvas);
			this.component.getLookAndFeel().onShow(g, this.component);
		}
		super.dispatchDraw(canvas);
	}

	@Override
	public final View getSecondaryView() {
		return this;
	}

	@Override
	public final void refresh() {
		// invalidateViews makes the list rebuild and redraw all its rows.
		invalidateViews();
	}

	// A click is forwarded as a key-up of the centre key (23) to the clicked item's component.
	@Override
	public final void onItemClick(AdapterView parent, View views, int position, long id) {
		// Action 1 is ACTION_UP; a row that is not a ComponentView sends a null component.
		KeyEvent keyEvent = new KeyEvent(1, 23);
		Component component = null;
		if (views instanceof ComponentView) {
			component = ((ComponentView) views).getComponent();
		}
		KeyEventHandler.getInstance().onKeyUp(component, 23, keyEvent);
	}

	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		// The list's own handling runs first and its result is returned; the keyboard is hidden
		// either way.
		boolean handled = super.onKeyDown(keyCode, event);
		hideKeyboard(getRootView());
		return handled;
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		boolean handled = super.onTouchEvent(event);
		hideKeyboard(getRootView());
		return handled;
	}

	@Override
	public final void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
	}
}
