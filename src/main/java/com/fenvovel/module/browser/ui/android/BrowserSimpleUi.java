/*
 * Page type that BrowserUiFactory.createPage returns; it only passes the context to FrameNode.
 */
package com.fenvovel.module.browser.ui.android;

import com.fenvovel.browsercore.api.ui.UiContext;
import com.fenvovel.module.browser.ui.FrameNode;

public final class BrowserSimpleUi extends FrameNode
{
    public BrowserSimpleUi(UiContext context)
    {
        super(context);
    }
}
