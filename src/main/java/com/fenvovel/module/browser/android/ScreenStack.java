/*
 * Page stack for a BrowserController. Popping a page whose validate returns false also removes
 * that page's content frame from the owner's screenStack.
 */
package com.fenvovel.module.browser.android;

import com.fenvovel.browsercore.api.ui.Page;
import com.fenvovel.framework.uilite.Model;
import com.fenvovel.module.browser.ui.FrameNode;

import java.util.Stack;

final class ScreenStack extends Stack
{
	ScreenStack(BrowserController browser)
	{
		this.owner = browser;
	}

	@Override
	public Object pop()
	{
		Page page;
		Object value = super.pop();
		page = (Page) value;
		// The popped value is always returned; the owner's list changes only for pages that fail
		// validation.
		boolean aged = !page.validate();
		if (aged)
		{
			Model screen = ((FrameNode) page).getContentFrame();
			if (owner.screenStack.remove(screen))
			{
				owner.screenStack.getFirst();
			}
		}
		return value;
	}

	@Override
	public Object push(Object o)
	{
		return super.push(o);
	}

	@Override
	public int size()
	{
		return super.size();
	}

	private BrowserController owner;
}
