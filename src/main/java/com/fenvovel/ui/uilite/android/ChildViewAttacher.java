/*
 * Attaches the native Android views of a container's children to that container's own view group,
 * and serves as that container's layout manager. bindTo clears the target ViewGroup and refreshes
 * the container. It then adds the secondary view of each Android child, and recurses into child
 * containers through their own layout managers. Last, it restores focus and calls detach on the
 * container. detach empties the inner absolute layout and drops it, after which getWrapper returns
 * null.
 */
package com.fenvovel.ui.uilite.android;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.fenvovel.framework.uilite.Component;
import com.fenvovel.framework.uilite.Container;
import com.fenvovel.framework.uilite.LayoutManager;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.framework.uilite.android.AndroidComponent;
import com.fenvovel.framework.uilite.android.ComponentLayout;
import com.fenvovel.framework.uilite.android.LayoutComponent;
import com.fenvovel.ui.uilite.android.inner.AbsoluteComponentLayout;

public final class ChildViewAttacher extends ComponentLayout implements LayoutManager {
	/**
	 * Created in the constructor and set to null by detach.
	 */
	private AbsoluteComponentLayout contentView;

	public ChildViewAttacher(Context context, Toolkit toolkit) {
		super(context, toolkit);
		contentView = new AbsoluteComponentLayout(context, this, toolkit);
	}

	@Override
	public LayoutComponent getWrapper() {
		return contentView;
	}
	
	

	/** Before usage finished, call it to release resource manually */
	@Override
	public void detach() {
		if (contentView != null) {
			contentView.removeAllViews();
			contentView = null;
		}
	}

	@Override
	public void bindTo(Container container) {
		View parentView = null;
		ViewGroup viewGroup = null;
		if (container instanceof AndroidComponent) {

			parentView = ((AndroidComponent) container).getViewWrapper().getSecondaryView();
			if (parentView instanceof ViewGroup)
				viewGroup = (ViewGroup) parentView;
		}

		// A container that is not an Android component, or whose secondary view is not a
		// ViewGroup, gets nothing attached.
		if (viewGroup == null)
			return;

		// Clearing first means a repeated bind starts from an empty group.
		if (viewGroup.getChildCount() > 0) {
			viewGroup.removeAllViews();

		}

		container.refresh();
		if (container.countChildren() > 0) {

			for (int i = 0; i < container.countChildren(); i++) {
				Component c = container.getChild(i);
				// A child whose parent is some other container still gets this container as its
				// listener.
				if (!container.equals(c.getParent())) {
					c.setListener(container);
				}

				if (c instanceof Container) {

					// The nested layout manager must be a ComponentLayout, or this cast throws
					// ClassCastException.
					ComponentLayout layout = (ComponentLayout) ((Container) c).getLayoutManager();

					if (c instanceof AndroidComponent) {
						AndroidComponent ac = (AndroidComponent) c;
						View secondary = ac.getViewWrapper().getSecondaryView();
						if (secondary != null) {
							// The child container's view goes into this group, and its own layout
							// manager then fills that view with its children.
							addViewTo(viewGroup, secondary);
						}

					}
					if (layout != null)
						((ComponentLayout) ((Container) c).getLayoutManager()).bindTo((Container) c);
				} else if (c instanceof AndroidComponent) {
					AndroidComponent ac = (AndroidComponent) c;
					View secondary = ac.getViewWrapper().getSecondaryView();
					if (secondary != null)
						addViewTo(viewGroup, secondary);
				}
			}

		}
		// Runs only after every child view is in place.
		restoreFocus(container);
		container.detach();
	}

}
