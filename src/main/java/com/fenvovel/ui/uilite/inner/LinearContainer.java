/*
 * LinearLayout wrapper for a uilite Container. setContent caches the container's look and feel and
 * turns its size fields into layout parameters, which createLayoutParams returns for the parent.
 * The look and feel is painted under the children. Pressed and selected states stop at the
 * container when its parent is shown in a Gallery, and focusSearch moves focus among focusable
 * descendants in list order.
 */
package com.fenvovel.ui.uilite.inner;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.LinearLayout;

import com.fenvovel.framework.ui.Graphics;
import com.fenvovel.framework.uilite.Component;
import com.fenvovel.framework.uilite.Container;
import com.fenvovel.framework.uilite.LayoutManager;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.framework.uilite.android.AndroidComponent;
import com.fenvovel.framework.uilite.android.LayoutComponent;
import com.fenvovel.framework.uilite.lnf.LookAndFeel;

import java.util.ArrayList;

public class LinearContainer extends LinearLayout implements LayoutComponent {
	private LookAndFeel renderer;
	private Component component;
	/**
	 * Defaults are a MATCH_PARENT (-1) width, a WRAP_CONTENT (-2) height and no weight; zero or
	 * negative sizes from setContent leave the current values.
	 */
	private int layoutWidth = -1;
	private int layoutHeight = -2;
	private int weight = 0;
	private Toolkit host;

	public LinearContainer(Context context, LayoutManager layout, Toolkit host) {
		super(context);
		this.host = host;
		// 262144 is FOCUS_AFTER_DESCENDANTS, so children get focus before the container.
		setDescendantFocusability(262144);
		setOrientation(1);
	}

	@Override
	public final void setContent(Container content) {
		this.component = content;
		this.renderer = this.component.getLookAndFeel();
		int x = content.getHeight();
		int y = content.getWidth();
		if (x == Integer.MAX_VALUE) {
			this.layoutWidth = -1;
		} else if (x == 2147483646) {
			this.layoutWidth = -2;
		} else if (x > 0) {
			this.layoutWidth = x;
		}
		// Integer.MAX_VALUE for y maps to WRAP_CONTENT with weight 1, so in a LinearLayout parent
		// the container takes a share of the leftover space.
		if (y == Integer.MAX_VALUE) {
			this.layoutHeight = -2;
			this.weight = 1;
		} else if (y == 2147483646) {
			this.layoutHeight = -2;
		} else if (y > 0) {
			this.layoutHeight = y;
		}
	}

	@Override
	public final ViewGroup.LayoutParams createLayoutParams() {
		return new LinearLayout.LayoutParams(this.layoutWidth, this.layoutHeight, this.weight);
	}

	@Override
	public final Container getContent() {
		return (Container) this.component;
	}

	@Override
	public final View getPrimaryView() {
		return this;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		if (this.renderer != null) {
			try {
				// Any exception from painting is dropped so the children are still drawn.
				Graphics g = this.host.createGraphics(getWidth(), getHeight());
				g.setTarget(canvas);
				this.renderer.onShow(g, this.component);
			} catch (Exception e) {
			}
		}
		super.dispatchDraw(canvas);
	}

	@Override
	public void dispatchSetPressed(boolean pressed) {
		// When the parent component's view is a Gallery, the pressed state is not passed on to the
		// children.
		if (this.component == null || !(this.component.getParent() instanceof AndroidComponent) || !(((AndroidComponent) this.component.getParent()).getViewWrapper().getSecondaryView() instanceof Gallery)) {
			super.dispatchSetPressed(pressed);
		}
	}

	@Override
	public void dispatchSetSelected(boolean selected) {
		if (this.component == null || !(this.component.getParent() instanceof AndroidComponent) || !(((AndroidComponent) this.component.getParent()).getViewWrapper().getSecondaryView() instanceof Gallery)) {
			super.dispatchSetSelected(selected);
		}
	}

	@Override
	public final View getSecondaryView() {
		return this;
	}

	@Override
	public final void refresh() {
		invalidate();
	}

	// Left/up moves to the previous focusable child, right/down to the next one.
	@Override
	public View focusSearch(final View currentFocused, int direction) {
		View views = null;
		// 130 is FOCUS_DOWN.
		ArrayList focusables = getFocusables(130);
		if (currentFocused != null && focusables.contains(currentFocused) && focusables != null && focusables.size() > 0) {
			int index;
			switch (direction) {
				// 17 and 33 are left and up. E.g. with three focusables and focus on the third,
				// index becomes 1 and the second is returned; focus on the first gives -1 and
				// falls back to super.
				case 17:
				case 33:
					for (index = 0; index < focusables.size(); index++) {
						if (focusables.get(index) == currentFocused) {
							index--;
							break;
						}
					}
					if (index >= 0 && index < focusables.size() - 1) {
						views = (View) focusables.get(index);
					}
					break;
				// 66 and 130 are right and down: focus on the first of three gives index 1; on the
				// last, index 3 fails the bound and super decides.
				case 66:
				case 130:
					for (index = 0; index < focusables.size(); index++) {
						if (focusables.get(index) == currentFocused) {
							index++;
							break;
						}
					}
					if (index > 0 && index < focusables.size()) {
						views = (View) focusables.get(index);
					}
					break;
				default:
					break;
			}
		}
		return views == null ? super.focusSearch(currentFocused, direction) : views;
	}
}
