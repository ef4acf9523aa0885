package com.fenvovel.ui.uilite;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.fenvovel.framework.uilite.Component;
import com.fenvovel.framework.uilite.Container;
import com.fenvovel.framework.uilite.LayoutManager;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.framework.uilite.android.AndroidComponent;
import com.fenvovel.framework.uilite.android.ComponentLayout;
import com.fenvovel.framework.uilite.android.LayoutComponent;
import com.fenvovel.ui.uilite.inner.BaseHostView;
import com.fenvovel.ui.uilite.inner.LinearContainer;

/**
 * Lays out a container's children as views inside a BaseHostView. It maps the container's
 * alignment bits to a gravity and each child's size fields to LinearLayout parameters.
 */
public class ContainerPage extends ComponentLayout implements LayoutManager {
	protected LinearContainer content;

	public ContainerPage(Context a_context, Toolkit a_elementFactory) {
		super(a_context, a_elementFactory);
		content = new BaseHostView(a_context, this,a_elementFactory);
	}

	@Override
	public final LayoutComponent getWrapper() {
		return content;
	}

	@Override
	protected void onChildAttached(Component a_Component,View a_view, Container a_container,boolean first, boolean last) {
		int width = ViewGroup.LayoutParams.MATCH_PARENT;
		int height = ViewGroup.LayoutParams.WRAP_CONTENT;
		// getHeight carries the width. Integer.MAX_VALUE gives MATCH_PARENT, MAX_VALUE - 1 gives
		// WRAP_CONTENT, and any positive value is a pixel width. Zero or a negative value keeps
		// MATCH_PARENT.
		if(a_Component.getHeight() == Integer.MAX_VALUE){
			width = ViewGroup.LayoutParams.MATCH_PARENT;
			
		}else if(a_Component.getHeight() == Integer.MAX_VALUE - 1){
			width = ViewGroup.LayoutParams.WRAP_CONTENT;
		}else if(a_Component.getHeight() > 0){
			width = a_Component.getHeight();
		}
		
		int weight = 0;
		// getWidth carries the height. Integer.MAX_VALUE wraps content but gets weight 1 so the child
		// takes the leftover space. MAX_VALUE - 1 wraps, a positive value is a pixel height, and
		// anything else wraps.
		if(a_Component.getWidth() == Integer.MAX_VALUE){
			height = ViewGroup.LayoutParams.WRAP_CONTENT;
			weight = 1;
		}else if(a_Component.getWidth() == Integer.MAX_VALUE - 1){
			height = ViewGroup.LayoutParams.WRAP_CONTENT;
		}else if(a_Component.getWidth() > 0){
			height = a_Component.getWidth();
		}
		LinearLayout.LayoutParams lp = new android.widget.LinearLayout.LayoutParams(width, height,weight);
		// Only the first child takes its top margin from getX; the others use getAlignment. Only
		// the last child gets a bottom margin, from getY. Left and right margins come from
		// getPaddingLeft and getHeight2.
		int topE = first?a_container.getX():a_container.getAlignment();
		int bottomE = last?a_container.getY():0;
		lp.setMargins(a_container.getPaddingLeft(), topE, a_container.getHeight2(), bottomE);
		a_view.setLayoutParams(lp);
	}

	public final void layoutChildren(LinearContainer a_layoutComponent) {
		content = a_layoutComponent;
	}

	@Override
	public void detach() {
		// Once content is null, a further call does nothing.
		if (content != null) {
			content.removeAllViews();
			content = null;
		}
	}

	@Override
	public void bindTo(Container a_key) {
		if (a_key != null) {
			// The old views are cleared first so that binding the same page again does not add
			// them twice.
			clearViews((ViewGroup) content);
			content.setContent(a_key);
			
			a_key.refresh();

			// map the container's alignment bits to an Android gravity
			int mode;
			// Bits 2 and 1 together give CENTER. Otherwise the vertical part is chosen from bits
			// 2, 0x20 and 0x10 in that order, and the horizontal part is ORed in from bits 1, 8
			// and 4 in that order.
			if ((a_key.getColor() & 2) != 0 && (a_key.getColor() & 1) != 0) {
				mode = Gravity.CENTER;
			} else {
				if ((a_key.getColor() & 2) != 0) {
					mode = Gravity.CENTER_VERTICAL;
				} else if ((a_key.getColor() & 0x20) != 0) {
					mode = Gravity.BOTTOM;
				} else if ((a_key.getColor() & 0x10) != 0) {
					mode = Gravity.TOP;
				} else {
					mode = Gravity.NO_GRAVITY;
				}
				if ((a_key.getColor() & 1) != 0) {
					mode = mode | Gravity.CENTER_HORIZONTAL;
				} else if ((a_key.getColor() & 8) != 0) {
					mode = mode | Gravity.RIGHT;
				} else if ((a_key.getColor() & 4) != 0) {
					mode = mode | Gravity.LEFT;
				}
			}
			content.setGravity(mode);

			int count = a_key.countChildren();
			for (int i = 0; i < count; i++) {
				boolean first = false, last = false;
				if (i == 0) {
					first = true;
				}
				if (i == count - 1) {
					last = true;
				}
				Component lc = a_key.getChild(i);
				// Null children and children that are not opaque get no view at all.
				if (lc != null && lc.isOpaque()) {

					lc.setVisible(true);
					if (!a_key.equals(lc.getParent())) {
						lc.setListener(a_key);
					}

					if (lc instanceof Container) {
						if (lc instanceof AndroidComponent) {
							AndroidComponent ac = (AndroidComponent) lc;
							if (ac.getViewWrapper() == null
									|| ac.getViewWrapper().getSecondaryView() == null) {
								// A container without a secondary view is skipped entirely, so its
								// own children are not bound either.
								continue;
							}
							View view = ac.getViewWrapper().getSecondaryView();

							onChildAttached(lc,view, a_key,first, last);
							this.addViewTo(content, view);
						}

						// A nested container binds its own children through its layout manager,
						// which must be a ComponentLayout.
						if (((Container) lc).getLayoutManager() != null) {
							ComponentLayout lm = (ComponentLayout) ((Container) lc).getLayoutManager();
							lm.bindTo((Container) lc);
						}
					} else {
						if (lc instanceof AndroidComponent) {
							AndroidComponent ac = (AndroidComponent) lc;
							if (ac.getViewWrapper() != null
									&& ac.getViewWrapper().getSecondaryView() != null) {
								View view = ac.getViewWrapper().getSecondaryView();
								onChildAttached(lc,view, a_key,first, last);
								this.addViewTo(content, view);
		        				if(ac.pendingFocus){
		        					view.requestFocus();
		        				}
							}
						}
					}
				}
			}
			// Focus is restored only after every child view has been added.
			this.restoreFocus(a_key);
			a_key.detach();
		}
	}
}
