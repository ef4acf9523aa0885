/*
 * Lays out a container's children inside a scrolling panel, either stacked in a linear inner panel
 * or placed at coordinates in an absolute one. The layout mode is read when bindTo runs. bindTo
 * walks the parent's children in order and gives each opaque Android view layout parameters:
 * onChildAttached supplies them in linear mode, and the child's orientation and mode values supply
 * them in absolute mode. It then adds the view to the inner panel and binds nested containers
 * through their own layout managers. Last, the inner panel goes into the scroll panel, focus is
 * restored and the parent is detached.
 */
package com.fenvovel.ui.uilite;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.fenvovel.framework.uilite.Component;
import com.fenvovel.framework.uilite.Container;
import com.fenvovel.framework.uilite.LayoutManager;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.framework.uilite.android.AndroidComponent;
import com.fenvovel.framework.uilite.android.ComponentLayout;
import com.fenvovel.framework.uilite.android.LayoutComponent;
import com.fenvovel.ui.uilite.inner.AbsoluteContainer;
import com.fenvovel.ui.uilite.inner.LinearContainer;
import com.fenvovel.ui.uilite.inner.ScrollContainer;

public final class FormContainer extends ComponentLayout implements LayoutManager {

	private static int LINEAR_MODE = 0;
	
	/**
	 * Any layoutMode other than ABSOLUTE_MODE gives the linear panel, because bindTo tests only
	 * for ABSOLUTE_MODE.
	 */
	public static int ABSOLUTE_MODE = 1;

	private ScrollContainer scrollPanel = null;

	private int layoutMode = LINEAR_MODE;

	public FormContainer(Context context, Toolkit toolkit) {
		super(context, toolkit);
		scrollPanel = new ScrollContainer(context, this, toolkit);
		scrollPanel.setFillViewport(true);
	}

	/**
	 * Passing false turns the vertical scroll bar off; true leaves the scroll panel's default
	 * unchanged.
	 */
	public FormContainer(Context context, Toolkit toolkit, boolean vsbar) {
		this(context, toolkit);
		if(!vsbar) {
			scrollPanel.setVerticalScrollBarEnabled(vsbar);
		}
	}

	@Override
	public final LayoutComponent getWrapper() {
		return scrollPanel;
	}
	
	/**
	 * Takes effect at the next bindTo, which reads the mode when it builds the inner panel.
	 */
	public final void setLayoutMode(int mode) {
		this.layoutMode = mode;
	}

	/**
	 * Builds linear layout parameters from the child's size sentinels: Integer.MAX_VALUE and
	 * MAX_VALUE - 1 are special values, positive values are pixel sizes, and anything else keeps
	 * the default.
	 */
	@Override
	protected final void onChildAttached(Component child, View view, Container parent, boolean isFirst, boolean isLast) {
		int orientation = ViewGroup.LayoutParams.FILL_PARENT;
		int childMode = ViewGroup.LayoutParams.WRAP_CONTENT;
		int weight = 0;
		// Example: a height of 40 gives orientation 40, MAX_VALUE gives MATCH_PARENT, MAX_VALUE -
		// 1 gives WRAP_CONTENT, and 0 or a negative height keeps FILL_PARENT.
		if(child.getHeight() == Integer.MAX_VALUE) {
			orientation = ViewGroup.LayoutParams.MATCH_PARENT;
		}
		else if(child.getHeight() == Integer.MAX_VALUE - 1) {
			orientation = ViewGroup.LayoutParams.WRAP_CONTENT;
		}
		else if(child.getHeight() > 0) {
			orientation = child.getHeight();
		}
		
		// Only a width of Integer.MAX_VALUE sets weight 1, so that child takes a share of the
		// spare space; every other width keeps weight 0.
		if(child.getWidth() == Integer.MAX_VALUE) {
			childMode = ViewGroup.LayoutParams.WRAP_CONTENT;
			weight = 1;
		}
		else if(child.getWidth() == Integer.MAX_VALUE - 1) {
			childMode = ViewGroup.LayoutParams.WRAP_CONTENT;
			weight = 0;
		}
		else if(child.getWidth() > 0) {
			childMode = child.getWidth();
			weight = 0;
		}

        // LinearLayout.LayoutParams takes width, height and weight in that order, so orientation
        // fills the width slot and childMode the height slot.
        LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(orientation, childMode, weight);
		// the first child gets the container's top margin, the others its spacing; only the last child gets a bottom margin.
        int top = isFirst ? parent.getX() : parent.getAlignment();
        int bottom = (isLast ? parent.getY() : 0);
        // The left margin is the parent's left padding, and the right margin is its getHeight2
        // value.
        lps.setMargins(parent.getPaddingLeft(), top, parent.getHeight2(), bottom);
		view.setLayoutParams(lps);
	}

	@Override
	public final void detach() {
		// The null check makes a second detach a no-op; after it scrollPanel is null, so bindTo
		// must not run again.
		if (this.scrollPanel != null) {
			this.scrollPanel.removeAllViews();
			this.scrollPanel = null;
		}
	}

	@Override
	public final void bindTo(Container parent) {
		if (parent != null) {
			this.clearViews(this.scrollPanel);
			this.scrollPanel.setContent(parent);
			LayoutComponent panel = null;
			// A fresh inner panel is built on every bind, and the mode decides its type.
			if (this.layoutMode == ABSOLUTE_MODE) {
				panel = new AbsoluteContainer(this.context, this, this.scopeProvider);
				((AbsoluteContainer) panel).setContent(parent);
			}
			else {
				panel = new LinearContainer(this.context, this, this.scopeProvider);
				((LinearContainer) panel).setContent(parent);
			}
			final int count = parent.countChildren();
			for (int i = 0; i < count; i++) {
				boolean isFirst = i == 0;
				boolean isLast = (i == count - 1);
				Component child = parent.getChild(i);
				// Children that are not opaque are left out entirely: no view is added and no
				// recursive bind runs.
				if (child.isOpaque()) {
					child.setVisible(true);
					// Only a child whose own parent is a different container gets this parent set
					// as its listener.
					if (!parent.equals(child.getParent())) {
						child.setListener(parent);
					}
					if (child instanceof Container) {
						if (child instanceof AndroidComponent) {
							AndroidComponent acp = (AndroidComponent) child;
							// a container without a view is skipped together with its own layout
							if (acp.getViewWrapper() == null || acp.getViewWrapper().getSecondaryView() == null) {
								continue;
							}
							View view = acp.getViewWrapper().getSecondaryView();
							if (this.layoutMode == ABSOLUTE_MODE) {
								// AbsoluteLayout params take width, height, x and y, so the
								// child's orientation and mode values become its x and y position.
								AbsoluteLayout.LayoutParams lps = new AbsoluteLayout.LayoutParams(
									ViewGroup.LayoutParams.WRAP_CONTENT,
									ViewGroup.LayoutParams.WRAP_CONTENT, child.getOrientation(),
									child.getMode());
								view.setLayoutParams(lps);
							}
							else {
								this.onChildAttached(child, view, parent, isFirst, isLast);
							}
							// The nested container's view is added before its own layout manager
							// binds it below.
							this.addViewTo((ViewGroup) panel, view);
						}
						// Runs for any container child, even one that is not an AndroidComponent
						// and so added no view here.
						if (((Container) child).getLayoutManager() != null) {
							((ComponentLayout) ((Container) child).getLayoutManager()).bindTo((Container) child);
						}
					}
					else if (child instanceof AndroidComponent) {
						AndroidComponent acp = (AndroidComponent) child;
						if (acp.getViewWrapper() != null && acp.getViewWrapper().getSecondaryView() != null) {
							View view = acp.getViewWrapper().getSecondaryView();
							if (this.layoutMode == ABSOLUTE_MODE) {
								AbsoluteLayout.LayoutParams lps = new AbsoluteLayout.LayoutParams(
									ViewGroup.LayoutParams.WRAP_CONTENT,
									ViewGroup.LayoutParams.WRAP_CONTENT, child.getOrientation(),
									child.getMode());
								view.setLayoutParams(lps);
							}
							else {
								this.onChildAttached(child, view, parent, isFirst, isLast);
							}
							this.addViewTo((ViewGroup) panel, view);
							// pendingFocus is checked only for plain components, and only after
							// the view is in the panel.
							if(acp.pendingFocus) {
								view.requestFocus();
							}
						}
					}
				}
			}
			((View) panel).setLayoutParams(
				new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			// The inner panel was given full width and wrapped height, so it can grow taller than
			// the scroll panel and scroll.
			this.addViewTo(this.scrollPanel, (View) panel);
			this.restoreFocus(parent);
			// The parent is detached last, after every child view has been taken and focus
			// restored.
			parent.detach();
		}
	}
}
