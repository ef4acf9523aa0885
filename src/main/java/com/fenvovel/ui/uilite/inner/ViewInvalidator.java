/*
 * Callback that invalidates one ImageElementView when executed, so refresh can post the redraw
 * through UiThreadDispatcher.
 */
package com.fenvovel.ui.uilite.inner;

import com.fenvovel.framework.ui.android.Callback;

final class ViewInvalidator implements Callback {

	private ImageElementView owner;
	
	ViewInvalidator(ImageElementView imageElmentView){
		this.owner = imageElmentView;
	}
	public final void execute() { 
		owner.invalidate();
	}

}
