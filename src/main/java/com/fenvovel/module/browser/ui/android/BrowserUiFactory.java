/*
 * Supplies the Android browser view types: BrowserSimpleUi for pages, BrowserSelectUi for panel
 * views and BrowserTitledUi for menu views. Each widget is filled from a data buffer with this
 * factory passed in as the UiContext. A widget whose createFromData returns false is dropped, so
 * callers get null rather than a partly built view.
 */
package com.fenvovel.module.browser.ui.android;

import com.fenvovel.browsercore.api.UiProvider;
import com.fenvovel.browsercore.api.ui.Page;
import com.fenvovel.browsercore.api.ui.UiContext;
import com.fenvovel.browsercore.api.ui.Widget;
import com.fenvovel.framework.audio.AudioHost;
import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.module.browser.ui.BrowserViewFactory;

public final class BrowserUiFactory extends BrowserViewFactory
{
    public BrowserUiFactory(AudioHost host, Toolkit toolkit)
    {
        super(host, toolkit);
    }

    @Override
    public final Page createPage(UiContext context)
    {
        return new BrowserSimpleUi(context);
    }

    @Override
    public final Widget createPanelView(DataBuffer source, UiProvider uiProvider)
    {
        BrowserSelectUi ui = new BrowserSelectUi();
        // The factory itself is handed to createFromData as the UiContext.
        return !ui.createFromData(source, this, uiProvider) ? null : ui;
    }

    @Override
    protected final Widget createMenuView(DataBuffer source, UiProvider uiProvider)
    {
        BrowserTitledUi ui = new BrowserTitledUi();
        return !ui.createFromData(source, this, uiProvider) ? null : ui;
    }
}
