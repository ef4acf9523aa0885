/*
 * Menu view with no header text and a title looked up by numeric id in the application's resource
 * store; BrowserUiFactory creates it for menu views.
 */
package com.fenvovel.module.browser.ui.android;

import com.fenvovel.app.BaseApplication;
import com.fenvovel.module.browser.ui.MenuBrowserView;

public final class BrowserTitledUi extends MenuBrowserView
{
    @Override
    protected final String getHeaderText()
    {
        return null;
    }

    /**
     * @return the title taken from the resource store.
     */
    @Override
    protected final String getTitle()
    {
        return BaseApplication.getInstance().getResourceStore().getString(9033);
    }
}
