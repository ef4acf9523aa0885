/*
 * Binds a framework Container to an inner AbsoluteLayout-style view by turning its children into
 * positioned Android views. bindTo walks the children in index order. For each opaque child it
 * makes the child visible, sets its listener, gives its secondary view AbsoluteLayout params built
 * from the component's size, orientation and mode, and adds that view. Nested containers are
 * placed the same way and then bound by their own layout manager, so the tree is laid out depth
 * first. After the walk, focus is restored and the framework container is detached.
 */
package com.fenvovel.ui.uilite;

import android.content.Context;
import android.view.View;
import android.widget.AbsoluteLayout;

import com.fenvovel.framework.uilite.Component;
import com.fenvovel.framework.uilite.Container;
import com.fenvovel.framework.uilite.LayoutManager;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.framework.uilite.android.AndroidComponent;
import com.fenvovel.framework.uilite.android.ComponentLayout;
import com.fenvovel.framework.uilite.android.LayoutComponent;

/**
 * Places child views at absolute positions inside an inner AbsoluteContainer view.
 */
public final class AbsoluteContainer extends ComponentLayout implements
		LayoutManager {
	/**
	 * Inner view that receives every placed child view. It is created once in the constructor and
	 * set to null by detach, after which getWrapper returns null.
	 */
	private com.fenvovel.ui.uilite.inner.AbsoluteContainer container;

	public AbsoluteContainer(Context context, Toolkit appContext) {
		super(context, appContext);
		container = new com.fenvovel.ui.uilite.inner.AbsoluteContainer(context, this, appContext);
	}

	@Override
	public final LayoutComponent getWrapper() {
		return container;
	}

	@Override
	public final void detach() {
		if (container != null) {
			container.removeAllViews();
			container = null;
		}
	}

	@Override
	public final void bindTo(Container container) {
		if (container != null) {
			clearViews(this.container);
			this.container.setContent(container);
			int childCount = container.countChildren();
			for (int i = 0; i < childCount; i++) {

				Component child = container.getChild(i);
				// Children that are not opaque are skipped: they are neither made visible nor
				// added.
				if (child.isOpaque()) {
					child.setVisible(true);
					// The listener is set only when the child does not already report this
					// container as its parent.
					if (!container.equals(child.getParent()))
						child.setListener(container);

					if (child instanceof Container) {
						if (child instanceof AndroidComponent) {
							AndroidComponent androidChild = (AndroidComponent) child;
							// a nested container without its own view is skipped entirely
							if (androidChild.getViewWrapper() == null
									|| androidChild.getViewWrapper()
											.getSecondaryView() == null) {
								continue;
							}
							View secondaryView = androidChild
									.getViewWrapper().getSecondaryView();
							// getHeight and getWidth supply width and height, with Integer.MAX_VALUE
							// and MAX_VALUE-1 both meaning WRAP_CONTENT. Orientation and mode
							// supply x and y.
							AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(
									(androidChild.getHeight() != Integer.MAX_VALUE && androidChild
											.getHeight() != 2147483646) ? androidChild
											.getHeight()
											: AbsoluteLayout.LayoutParams.WRAP_CONTENT,
									(androidChild.getWidth() != Integer.MAX_VALUE && androidChild
											.getWidth() != 2147483646) ? androidChild
											.getWidth()
											: AbsoluteLayout.LayoutParams.WRAP_CONTENT,
									child.getOrientation(),
									child.getMode());
							secondaryView.setLayoutParams(params);
							addViewTo(this.container, secondaryView);
						}

						// A nested container's own view is added before its layout manager binds
						// that container's children. The manager must be a ComponentLayout or this
						// cast throws ClassCastException.
						if (((Container) child)
								.getLayoutManager() != null) {
							((ComponentLayout) ((Container) child)
									.getLayoutManager())
									.bindTo((Container) child);
						}
					} else if (child instanceof AndroidComponent) {
						AndroidComponent androidChild = (AndroidComponent) child;
						if (androidChild.getViewWrapper() != null
								&& androidChild.getViewWrapper()
										.getSecondaryView() != null) {
							View secondaryView = androidChild.getViewWrapper()
									.getSecondaryView();
							// Example: getHeight 120, getWidth Integer.MAX_VALUE, orientation 10
							// and mode 20 give a view 120 wide with wrapped height at x 10, y 20.
							AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(
									(androidChild.getHeight() != Integer.MAX_VALUE && androidChild
											.getHeight() != 2147483646) ? androidChild
											.getHeight()
											: AbsoluteLayout.LayoutParams.WRAP_CONTENT,
									(androidChild.getWidth() != Integer.MAX_VALUE && androidChild
											.getWidth() != 2147483646) ? androidChild
											.getWidth()
											: AbsoluteLayout.LayoutParams.WRAP_CONTENT,
									child.getOrientation(), child.getMode());
							secondaryView.setLayoutParams(params);
							addViewTo(this.container, secondaryView);
							if (androidChild.pendingFocus) {
								// Focus is requested only for non-container children flagged
								// pendingFocus, and only after the view has been added.
								secondaryView.requestFocus();
							}
						}

					}

				}
			}
			// Focus is restored only once every child view is in place, and before the framework
			// container is detached.
			restoreFocus(container);
			container.detach();
		}
	}
}
