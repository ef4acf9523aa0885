/*
 * ScrollView wrapper for a uilite Container that maps the container's size fields to FrameLayout
 * parameters and paints its look and feel behind the content. onMeasure and onSizeChanged both
 * call setContent again, so a component must be set before the first measure, and size changes on
 * the component are picked up on the next layout pass. onMeasure sizes the view from its single
 * child, capped by any fixed size on the component.
 */
package com.fenvovel.ui.uilite.inner;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import com.fenvovel.framework.ui.Graphics;
import com.fenvovel.framework.uilite.Component;
import com.fenvovel.framework.uilite.Container;
import com.fenvovel.framework.uilite.LayoutManager;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.framework.uilite.android.LayoutComponent;
import com.fenvovel.framework.uilite.lnf.LookAndFeel;

public final class ScrollContainer extends ScrollView implements LayoutComponent {
	private LookAndFeel renderer;
	private Component component;
	/**
	 * Both stay 0 until setContent runs.
	 */
	private int width;
	private int height;
	private Toolkit host;

	public ScrollContainer(Context context, LayoutManager layout, Toolkit host) {
		super(context);
		this.host = host;
	}

	@Override
	public final void setContent(Container content) {
		this.component = content;
		this.renderer = this.component.getLookAndFeel();
		int x = content.getHeight();
		int y = content.getWidth();
		// Integer.MAX_VALUE maps to MATCH_PARENT (-1) and 2147483646 to WRAP_CONTENT (-2) for both
		// sizes; zero or negative keeps the current value.
		if (x == Integer.MAX_VALUE) {
			this.width = -1;
		} else if (x == 2147483646) {
			this.width = -2;
		} else if (x > 0) {
			this.width = x;
		}
		if (y == Integer.MAX_VALUE) {
			this.height = -1;
		} else if (y == 2147483646) {
			this.height = -2;
		} else if (y > 0) {
			this.height = y;
		}
	}

	@Override
	public final ViewGroup.LayoutParams createLayoutParams() {
		return new FrameLayout.LayoutParams(this.width, this.height);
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
	protected final void dispatchDraw(Canvas canvas) {
		// As in the other containers, the look-and-feel (a background) paints first, the children
		// on top of it.
		if (this.renderer != null) {
			Graphics g = this.host.createGraphics(getWidth(), getHeight());
			g.setTarget(canvas);
			this.renderer.onShow(g, this.component);
		}
		super.dispatchDraw(canvas);
	}

	@Override
	public final View getSecondaryView() {
		return this;
	}

	@Override
	public final void refresh() {
		// postInvalidate lets refresh be called off the UI thread as well.
		postInvalidate();
	}

	// Measures the single child without a height limit, then fits this view to it or to the fixed size.
	@Override
	protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int newHeightSpec;
		setContent((Container) this.component);
		if (getChildCount() > 0) {
			// The child is first measured against a large AT_MOST height so it reports its full
			// content height.
			newHeightSpec = MeasureSpec.makeMeasureSpec(134217727, Integer.MIN_VALUE);
			View child = getChildAt(0);
			child.measure(widthMeasureSpec, newHeightSpec);
			newHeightSpec = MeasureSpec.getMode(heightMeasureSpec);
			int mySize = MeasureSpec.getSize(heightMeasureSpec);
			int myMaxHeight = mySize;
			// Mode 0 is UNSPECIFIED, and AT_MOST (Integer.MIN_VALUE) with room to spare: take the
			// child's height. Otherwise (EXACTLY) a shorter child is re-measured EXACTLY to fill it.
			if (newHeightSpec == 0 || (newHeightSpec == Integer.MIN_VALUE && mySize > child.getMeasuredHeight())) {
				myMaxHeight = child.getMeasuredHeight();
			} else if (mySize > child.getMeasuredHeight()) {
				child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(mySize, 1073741824));
			}
			// A fixed pixel height from the component overrides the child, e.g. AT_MOST 600 with a
			// child of 400 gives 400, but a fixed 300 gives 300.
			if (this.height > 0 && this.height < 2147483646) {
				myMaxHeight = this.height;
			}
			newHeightSpec = MeasureSpec.getMode(widthMeasureSpec);
			int newWidthSpec = MeasureSpec.getSize(widthMeasureSpec);
			// For width, AT_MOST takes the smaller of limit and child, UNSPECIFIED the child's
			// width, and EXACTLY the spec size; a fixed width replaces all three.
			if (newHeightSpec == Integer.MIN_VALUE) {
				if (newWidthSpec > child.getMeasuredWidth()) {
					newWidthSpec = child.getMeasuredWidth();
				}
			} else if (newHeightSpec == 0) {
				newWidthSpec = child.getMeasuredWidth();
			}
			if (this.width > 0 && this.width < 2147483646) {
				newWidthSpec = this.width;
			}
			// Above 10000 pixels of height, ScrollView's own measuring is used instead.
			if (myMaxHeight > 10000) {
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
				return;
			} else {
				setMeasuredDimension(newWidthSpec, myMaxHeight);
				return;
			}
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected final void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Sizes are re-read before ScrollView reacts to the new size.
		setContent((Container) this.component);
		super.onSizeChanged(w, h, oldw, oldh);
	}
}
