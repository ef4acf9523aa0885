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
	private ProgressView component3;
	private Toolkit host2;

	/**
	 * The component must be a ProgressView, or the cast fails. Unlike the other views, the context
	 * comes second.
	 */
	public AttachableView(Component component, Context context, Toolkit host) {
		super(context, component, host);
		this.component3 = (ProgressView) component;
		this.host2 = host;
	}

	@Override
	public final Component getComponent() {
		return this.component3;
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
		// The listener, if any, is told on every attach, not only the first.
		if (this.component3.listener != null) {
			this.component3.listener.addTask(this.component3);
		}
	}

	@Override
	protected final void onDetachedFromWindow() {
		// Every detach restarts the progress view.
		this.component3.restart();
	}

	@Override
	public final void onDraw(Canvas canvas) {
		if (this.component3.getLookAndFeel() != null) {
			Graphics g = this.host2.createGraphics(getWidth(), getHeight());
			g.setTarget(canvas);
			this.component3.getLookAndFeel().onShow(g, this.component3);
			return;
		}
		super.onDraw(canvas);
	}
}
