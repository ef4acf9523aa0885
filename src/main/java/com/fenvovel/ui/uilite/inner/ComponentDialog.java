/*
 * Android Dialog that stands for a UiDialog component. It offers no views and ignores refresh, and
 * it routes key presses and releases to KeyEventHandler with the dialog component, falling back to
 * the Dialog's own key handling only when the handler does not consume the event.
 */
package com.fenvovel.ui.uilite.inner;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;

import com.fenvovel.framework.uilite.Component;
import com.fenvovel.framework.uilite.android.ComponentView;
import com.fenvovel.ui.uilite.KeyEventHandler;
import com.fenvovel.ui.uilite.UiDialog;

public final class ComponentDialog extends Dialog implements ComponentView {
	private UiDialog uiDialog;

	public ComponentDialog(Context context, UiDialog uiDialog) {
		super(context);
		this.uiDialog = uiDialog;
	}

	@Override
	public final Component getComponent() {
		return this.uiDialog;
	}

	@Override
	public final View getPrimaryView() {
		// Returns null, so callers need a null check before using the view.
		return null;
	}

	@Override
	public final View getSecondaryView() {
		return null;
	}

	@Override
	public final void refresh() {
	}

	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean state = KeyEventHandler.getInstance().onKeyDown(this.uiDialog, keyCode, event);
		if (state) {
			return state;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public final boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean state = KeyEventHandler.getInstance().onKeyUp(this.uiDialog, keyCode, event);
		if (state) {
			return state;
		}
		return super.onKeyUp(keyCode, event);
	}
}
