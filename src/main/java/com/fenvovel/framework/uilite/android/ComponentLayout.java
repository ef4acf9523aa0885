package com.fenvovel.framework.uilite.android;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.fenvovel.framework.uilite.Component;
import com.fenvovel.framework.uilite.Container;
import com.fenvovel.framework.uilite.LayoutManager;
import com.fenvovel.framework.uilite.Toolkit;

/**
 * Android implementation of {@link LayoutManager}
 * 
 */
public abstract class ComponentLayout implements LayoutManager {

	protected Toolkit scopeProvider;
	protected Context context;

	/**
	 * Restore focus to the last focused child of a container
	 * 
	 * @param container
	 *            current instance of {@link Container} as layout provider
	 */
	protected static void restoreFocus(Container container) {

		// Only acts on a ComponentContainer whose remembered index is 0 or more.
		if (container instanceof ComponentContainer) {
			ComponentContainer list = (ComponentContainer) container;

			if (list.focusedIndex >= 0) {
				list.moveChild(list.focusedIndex);
			}

		}

	}

	/**
	 * Get current layout wrapper
	 * 
	 * @return current layout wrapper
	 */
	public abstract LayoutComponent getWrapper();

	/**
	 * Default Constructor
	 * 
	 * @param context
	 *            application context
	 * @param factory
	 *            application resource factory
	 */
	public ComponentLayout(Context context, Toolkit factory) {
		new Object();
		this.context = context;
		this.scopeProvider = factory;
	}

	/**
	 * clear current layout
	 * 
	 * @param wrapper
	 *            layout wrapper
	 */
	protected void clearViews(ViewGroup wrapper) {
		wrapper.removeAllViews();
	}

	/**
	 * notify event of child attached
	 * 
	 * @param item
	 *            target component
	 * @param view
	 *            related view
	 * @param container
	 *            related container
	 * @param selected
	 *            is selected flag
	 * @param visible
	 *            visibility flag
	 */
	protected void onChildAttached(Component item, View view,
			Container container, boolean selected, boolean visible) {

	}

	/**
	 * Layout child components
	 * 
	 * @param container
	 *            layout provided container
	 */
	@Override
	public final void layoutChildren(Container container) {
		// Content is set immediately. Binding and the focus request run later on the UI thread.
		getWrapper().setContent(container);
		UiThreadDispatcher.getInstance().postAction(
				new FocusRequestTask(this));

	}

	/**
	 * add children
	 * 
	 * @param wrapper
	 *            layout wrapper
	 * @param view
	 *            current view of component
	 * @return true if the view was already a child of the wrapper
	 */
	public boolean addViewTo(ViewGroup wrapper, View view) {
		// Android does not accept a view that already has a parent, so the view is first detached
		// from any other parent.
		ViewParent parent = view.getParent();

		if (parent instanceof ViewGroup && parent != wrapper) {
			ViewGroup group = (ViewGroup) parent;
			group.removeView(view);
		}

		int count = wrapper.getChildCount();
		boolean duplicated = false;

		for (int i = 0; i < count; i++) {
			View v = wrapper.getChildAt(i);

			if (v.equals(view)) {
				duplicated = true;
				break;
			}
		}

		// The wrapper's layout params are applied only to a view that has none.
		if (getWrapper() != null && view.getLayoutParams() == null) {
			view.setLayoutParams(getWrapper().createLayoutParams());
		}

		if (duplicated) {
			wrapper.removeView(view);
		}

		// The view always ends up as the wrapper's last child, whether or not it was found there.
		wrapper.addView(view);

		return duplicated;
	}

	/**
	 * Bind the given container to this layout
	 * 
	 * @param container
	 *            layout container
	 */
	public abstract void bindTo(Container container);

	public void detach() {

	}

}
