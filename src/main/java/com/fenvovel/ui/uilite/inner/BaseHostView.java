/*
 * A final LinearContainer whose constructor only forwards the context, layout manager and toolkit
 * to its parent.
 */
package com.fenvovel.ui.uilite.inner;

import android.content.Context;

import com.fenvovel.framework.uilite.LayoutManager;
import com.fenvovel.framework.uilite.Toolkit;

public final class BaseHostView extends LinearContainer{

	public BaseHostView(Context context, LayoutManager layout, Toolkit f){
		super(context, layout, f);
	}
}
