/*
 * ImageView for a uilite component. When the component has a look and feel, that draws the whole
 * view through a Graphics from the host toolkit; otherwise ImageView draws its image as usual.
 * refresh invalidates so the next draw checks the look and feel again.
 */
package com.fenvovel.ui.uilite.inner;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;

import com.fenvovel.framework.ui.Graphics;
import com.fenvovel.framework.uilite.Component;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.framework.uilite.android.ComponentView;

public final class ImageComponent extends ImageView implements ComponentView {
	private Component component;
	private Toolkit host;

	public ImageComponent(Context context, Component component, Toolkit host) {
		super(context);
		this.component = component;
		this.host = host;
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
	public final View getSecondaryView() {
		return this;
	}

	@Override
	public final void refresh() {
		invalidate();
	}

	@Override
	protected final void onDraw(Canvas canvas) {
		if (this.component.getLookAndFeel() != null) {
			Graphics g = this.host.createGraphics(getWidth(), getHeight());
			g.setTarget(canvas);
			this.component.getLookAndFeel().onShow(g, this.component);
			// Returning skips ImageView's own drawing, so a set image is not shown while a look
			// and feel exists.
			return;
		}
		super.onDraw(canvas);
	}
}
