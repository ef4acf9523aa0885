/*
 * Binds a container's children into a tab host view. Each opaque TabItem child's view is added to
 * the host's tab content area and then registered as a tab whose content is that view's id. Other
 * Android children are only added to the content area. Nested containers are bound recursively
 * through their own layout managers. When the parent is a TabContainer, its currentTab is selected
 * after all tabs exist; focus is then restored and the parent detached.
 */
package com.fenvovel.ui.uilite;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.TabHost;

import com.fenvovel.framework.ui.Display2;
import com.fenvovel.framework.uilite.Component;
import com.fenvovel.framework.uilite.Container;
import com.fenvovel.framework.uilite.LayoutManager;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.framework.uilite.android.AndroidComponent;
import com.fenvovel.framework.uilite.android.ComponentLayout;
import com.fenvovel.framework.uilite.android.LayoutComponent;
import com.fenvovel.framework.uilite.android.drawable.BitmapDrawable;
import com.fenvovel.ui.uilite.inner.TabHostView;

public final class TabHostLayout extends ComponentLayout implements LayoutManager {

	private TabHostView tabPanel = null;

	public TabHostLayout(Context context, Toolkit toolkit) {
		super(context, toolkit);
		this.tabPanel = new TabHostView(context, this, toolkit);
	}

	/**
	 * Uses an icon indicator only when iconId is positive and the toolkit returns a display. The
	 * default iconId of -1 gives a text-only tab labelled with the title, which is also the tab
	 * tag.
	 */
	private void addTabEntry(TabHost host, TabItem tabItem) {
		Display2 image = null;
		if (tabItem.iconId > 0) {
			image = scopeProvider.createDisplay(tabItem.iconId, 0,
				this.scopeProvider.getResources());
		}
		if (image != null) {
			// TabSpec.setContent with a view id looks that id up inside the host's tab content
			// area, so the view must already have been added there.
			host.addTab(host.newTabSpec(tabItem.getIconName()).setIndicator(tabItem.getIconName(),
				new BitmapDrawable(image)).setContent(
				tabItem.getViewWrapper().getSecondaryView().getId()));
		}
		else {
			host.addTab(host.newTabSpec(tabItem.getIconName()).setIndicator(tabItem.getIconName()).setContent(
				tabItem.getViewWrapper().getSecondaryView().getId()));
		}
	}

	@Override
	public final LayoutComponent getWrapper() {
		return this.tabPanel;
	}

	/**
	 * Removes all tabs and resets the selection to the first tab before a rebind.
	 */
	@Override
	protected final void clearViews(ViewGroup parentView) {
		((TabHostView)parentView).clearAllTabs();
		((TabHostView)parentView).setCurrentTab(0);
	}

	@Override
	public final boolean addViewTo(ViewGroup parentView, View child) {
		return super.addViewTo(parentView, child);
	}

	@Override
	public final void detach() {
		// A second detach is a no-op; afterwards tabPanel is null, so bindTo must not run again.
		if (this.tabPanel != null) {
			this.tabPanel.removeAllViews();
			this.tabPanel = null;
		}
	}

	@Override
	public final void bindTo(Container parent) {
		if (parent != null) {
			this.clearViews(this.tabPanel);
			this.tabPanel.setContent(parent);
			final int count = parent.countChildren();
			for (int i = 0; i < count; i++) {
				Component child = parent.getChild(i);
				if (child.isOpaque()) {
					child.setVisible(true);
					if (!parent.equals(child.getParent())) {
						child.setListener(parent);
					}
					if (child instanceof Container) {
						// Only TabItem containers become tabs; other containers add no view here
						// but are still bound recursively below.
						if (child instanceof TabItem) {
							AndroidComponent acp = (AndroidComponent) child;
							// a tab without a view is skipped together with its own layout
							if (acp.getViewWrapper() == null || acp.getViewWrapper().getSecondaryView() == null) {
								continue;
							}
							View view = acp.getViewWrapper().getSecondaryView();
							// The child's orientation and mode values become the view's x and y in
							// the absolute params.
							AbsoluteLayout.LayoutParams lps = new AbsoluteLayout.LayoutParams(
								ViewGroup.LayoutParams.WRAP_CONTENT, 
								ViewGroup.LayoutParams.WRAP_CONTENT, child.getOrientation(), 
								child.getMode());
							view.setLayoutParams(lps);
							// The view goes into the content area before addTabEntry, which needs
							// to find it there by id.
							this.addViewTo(this.tabPanel.getTabContentView(), view);
							this.addTabEntry((TabHost) this.tabPanel, (TabItem) child);
						}
						if (((Container) child).getLayoutManager() != null) {
							((ComponentLayout) ((Container) child).getLayoutManager()).bindTo((Container) child);
						}
					}
					else if (child instanceof AndroidComponent) {
						AndroidComponent acp = (AndroidComponent) child;
						if (acp.getViewWrapper() != null && acp.getViewWrapper().getSecondaryView() != null) {
							View view = acp.getViewWrapper().getSecondaryView();
							AbsoluteLayout.LayoutParams lps = new AbsoluteLayout.LayoutParams(
								ViewGroup.LayoutParams.WRAP_CONTENT, 
								ViewGroup.LayoutParams.WRAP_CONTENT, child.getOrientation(), 
								child.getMode());
							view.setLayoutParams(lps);
							// Not a tab: a TabItem is a Container, handled above, so no tab entry here.
							this.addViewTo(this.tabPanel.getTabContentView(), view);
						}
					}
				}
			}
			// Selection runs after every tab has been added, so the index is applied to the full
			// tab list.
			if (parent instanceof TabContainer) {
				this.tabPanel.setCurrentTab(((TabContainer) parent).currentTab);
			}
			this.restoreFocus(parent);
			parent.detach();
		}
	}
}
