/*
 * Vertical LinearLayout that hosts a UiScreen, painting the StyleApplier theme behind its children
 * and handing key and touch events to the screen's controller through KeyEventHandler before
 * LinearLayout sees them. setItemHolder must be called before the first key or touch event, since
 * every handler dereferences the screen. setTheme is optional; without it only the children are
 * drawn.
 */
package com.fenvovel.ui.uilite.inner;

import android.content.Context;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.fenvovel.framework.ui.Graphics;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.framework.uilite.android.ViewWrapper;
import com.fenvovel.framework.uilite.lnf.StyleApplier;
import com.fenvovel.ui.uilite.KeyEventHandler;
import com.fenvovel.ui.uilite.UiScreen;

public final class KeyHandlingPanel extends LinearLayout implements ViewWrapper {
	private UiScreen adapter;
	private StyleApplier theme;
	private Toolkit host;

	public KeyHandlingPanel(Context context, Toolkit host) {
		super(context);
		// 1 is VERTICAL.
		setOrientation(1);
		this.host = host;
	}

	public final void setTheme(StyleApplier theme) {
		this.theme = theme;
	}

	public final void setItemHolder(UiScreen adapter) {
		this.adapter = adapter;
	}

	@Override
	public final View getPrimaryView() {
		return this;
	}

	@Override
	protected final void dispatchDraw(Canvas canvas) {
		if (this.theme != null) {
			Graphics g = this.host.createGraphics(getWidth(), getHeight());
			g.setTarget(canvas);
			// Painted before super.dispatchDraw, so the theme lies under the children.
			this.theme.applyLook(g, true, this.adapter);
		}
		super.dispatchDraw(canvas);
	}

	@Override
	public final View getSecondaryView() {
		return this;
	}

	@Override
	public final void refresh() {
		invalidate();
	}

	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		// A true result from the handler consumes the key; otherwise LinearLayout handles it.
		if (KeyEventHandler.getInstance().onKeyDown(this.adapter.getController(), keyCode, event)) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public final boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
		// Repeated key events are reported to the handler as long presses.
		if (KeyEventHandler.getInstance().onKeyLongPress(this.adapter.getController(), keyCode, event)) {
			return true;
		}
		return super.onKeyMultiple(keyCode, repeatCount, event);
	}

	@Override
	public final boolean onKeyUp(int keyCode, KeyEvent event) {
		if (KeyEventHandler.getInstance().onKeyUp(this.adapter.getController(), keyCode, event)) {
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		// Touches consumed by the handler never reach LinearLayout.
		if (KeyEventHandler.getInstance().onTouch(this.adapter.getController(), event)) {
			return true;
		}
		return super.onTouchEvent(event);
	}
}
