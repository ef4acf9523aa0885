/*
 * Lays out a container as a single tree view. bindTo clears the host view, puts a new ItemLinker's
 * tree widget into it at full width with weight 1, links the container's menu nodes into that
 * tree, and then restores focus.
 */
package com.fenvovel.ui.uilite;

import android.content.Context;
import android.widget.LinearLayout;

import com.fenvovel.framework.uilite.Container;
import com.fenvovel.framework.uilite.LayoutManager;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.framework.uilite.android.AndroidComponent;
import com.fenvovel.framework.uilite.android.ComponentLayout;
import com.fenvovel.framework.uilite.android.LayoutComponent;
import com.fenvovel.ui.uilite.inner.BaseHostView;

public final class LinearContainer extends ComponentLayout implements LayoutManager  {
	private BaseHostView content;

	public LinearContainer(Context a_context, Toolkit a_elementFactory) {
		super(a_context, a_elementFactory);
		content = new BaseHostView(a_context,this,a_elementFactory);
	}

	@Override
	public final LayoutComponent getWrapper() {
		return content;
	}

	@Override
	public final void detach() {
		if (content != null) {
			content.removeAllViews();
			// After detach, getWrapper returns null.
			content = null;
		}
	}

	@Override
	public final void bindTo(Container a_key) {
		if (a_key != null) {
			clearViews(content);
			content.setContent(a_key);
		    // A new linker starts with selectedIndex -1, so a fresh bind does not keep an earlier
		    // selection. Relinks started by MenuNode.setMarked reuse the existing linker and keep
		    // it.
		    ItemLinker idrv = new ItemLinker(context,a_key,scopeProvider);

		    if(idrv.navigator.getParent()!=a_key){
		    	((AndroidComponent)idrv.navigator).setListener(a_key);
		    }
		    
		    AndroidComponent ac = (AndroidComponent)idrv.navigator;
		    ac.getViewWrapper().getSecondaryView().setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		    this.addViewTo(content,  ac.getViewWrapper().getSecondaryView());
		    
		    // Linking happens after the tree view is added, so nodes that request focus while
		    // being linked already sit in the view hierarchy.
		    idrv.linkAll();

			this.restoreFocus(a_key);
			a_key.detach();
		}
	}


}
