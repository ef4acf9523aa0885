/*
 * Draws a ProgressView through its look and feel and ties the progress component to the window's
 * lifetime. Attaching registers it as a task with its listener, and detaching calls restart on it.
 */
package com.fenvovel.ui.uilite.inner;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import com.fenvovel.framework.ui.Graphics;
import com.fenvovel.framework.uilite.Component;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.framework.uilite.android.ComponentView;
import com.fenvovel.ui.uilite.ProgressView;

public final class AttachableView extends BaseComponentView implements ComponentView {
	private ProgressView progressView;
	private Toolkit toolkit;

	public AttachableView(Component component, Context context, Toolkit host) {
		super(context, component, host);
		// Throws ClassCastException unless the component is a ProgressView.
		this.progressView = (ProgressView) component;
		this.toolkit = host;
	}

	@Override
	public final Component getComponent() {
		return this.progressView;
	}

	@Override
	public final View getPrimaryView() {
		return this;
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
	protected final void onAttachedToWindow() {
		// With no listener set, attaching registers nothing.
		if (this.progressView.listener != null) {
			this.progressView.listener.addTask(this.progressView);
		}
	}

	@Override
	protected final void onDetachedFromWindow() {
		// Runs on every detach, so the component is restarted before any later attach registers it
		// again.
		this.progressView.restart();
	}

	@Override
	public final void onDraw(Canvas canvas) {
		if (this.progressView.getLookAndFeel() != null) {
			Graphics g = this.toolkit.createGraphics(getWidth(), getHeight());
			g.setTarget(canvas);
			this.progressView.getLookAndFeel().onShow(g, this.progressView);
			// Returning here keeps the base class from painting the same look and feel a second
			// time.
			return;
		}
		super.onDraw(canvas);
	}
}
