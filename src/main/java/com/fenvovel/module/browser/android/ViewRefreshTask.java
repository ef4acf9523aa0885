/*
 * Callback that calls reset on the screen Model it holds each time execute runs.
 */
package com.fenvovel.module.browser.android;

import com.fenvovel.framework.ui.android.Callback;
import com.fenvovel.framework.uilite.Model;

final class ViewRefreshTask implements Callback
{
	ViewRefreshTask(BrowserController browser, Model screen)
	{
		this.screen = screen;
	}

	@Override
	public final void execute()
	{
		screen.reset();
	}

	private Model screen;
}
