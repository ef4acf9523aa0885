package com.fenvovel.ui.uilite;

import android.content.Context;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.fenvovel.framework.uilite.Component;
import com.fenvovel.framework.uilite.Container;
import com.fenvovel.framework.uilite.Toolkit;

/**
 * Lays child views out in a single horizontal row.
 */
public final class HorizontalScrollPanel extends ContainerPage {
	private HorizontalScrollView scrollView;

	public HorizontalScrollPanel(Context context, Toolkit appContext) {
		super(context, appContext);
		this.content.setOrientation(LinearLayout.HORIZONTAL);

	}

	@Override
	protected final void onChildAttached(Component childComponent, View child,
			Container container, boolean first, boolean last) {
		// a stretched child wraps its content and takes the spare width by weight
		int width;
		// Width: MAX_VALUE and MAX_VALUE-1 wrap the content, a positive value is pixels, and zero
		// or less fills the parent.
		if (childComponent.getHeight() == Integer.MAX_VALUE) {
			width = LinearLayout.LayoutParams.WRAP_CONTENT;
		} else {
			if (childComponent.getHeight() == 2147483646) {
				width = LinearLayout.LayoutParams.WRAP_CONTENT;
			} else {
				if (childComponent.getHeight() > 0) {
					width = childComponent.getHeight();
				} else {
					width = LinearLayout.LayoutParams.FILL_PARENT;
				}
			}
		}

		int heigth;
		// Height: MAX_VALUE fills the parent, MAX_VALUE-1 wraps, a positive value is pixels, and
		// zero or less wraps.
		if (childComponent.getWidth() == Integer.MAX_VALUE) {
			heigth = LinearLayout.LayoutParams.FILL_PARENT;
		} else {
			if (childComponent.getWidth() == 2147483646) {
				heigth = LinearLayout.LayoutParams.WRAP_CONTENT;
			} else {
				if (childComponent.getWidth() > 0) {
					heigth = childComponent.getWidth();
				} else {
					heigth = LinearLayout.LayoutParams.WRAP_CONTENT;
				}
			}
		}

		LinearLayout.LayoutParams linearParam = new LinearLayout.LayoutParams(
				width, heigth, childComponent.getHeight() == Integer.MAX_VALUE ? 1 : 0);

		// The left margin comes from getPaddingLeft when first is set, otherwise from getAlignment. The
		// right margin comes from getHeight2 only when last is set. The top margin is getX and the
		// bottom margin is getY.
		int marginLeft = first ? container.getPaddingLeft() : container.getAlignment();
		int marginRight = last ? container.getHeight2() : 0;
		linearParam.setMargins(marginLeft, container.getX(), marginRight,
				container.getY());

		child.setLayoutParams(linearParam);
	}

	@Override
	public final void detach() {
		super.detach();
		if (scrollView != null) {
			scrollView.removeAllViews();
			scrollView = null;
		}
	}

	@Override
	public final void bindTo(Container container) {
		super.bindTo(container);
	}
}
