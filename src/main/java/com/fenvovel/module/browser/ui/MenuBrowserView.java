/*
 * Builds a menu widget: a toolkit data widget over the menu buffer held by the server proxy
 * registry's audio component, titled from the resource store and filled from the description's
 * first type-900 child.
 */
package com.fenvovel.module.browser.ui;

import com.fenvovel.app.BaseApplication;
import com.fenvovel.browsercore.api.UiProvider;
import com.fenvovel.browsercore.api.ui.UiContext;
import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.framework.data.DataFactory;
import com.fenvovel.framework.uilite.Component;
import com.fenvovel.framework.uilite.TextField;
import com.fenvovel.serverproxy.ServerProxyRegistry;
import com.fenvovel.ui.uilite.UiFactory;

public class MenuBrowserView extends BaseBrowserView {

    protected String getHeaderText() {
        return BaseApplication.getInstance().getResourceStore().getString(9033) + "  ";
    }

    public MenuBrowserView() {
    }

    @Override
    public final void setProperty(String key, Object value) {
        BrowserUiUtils.setProperty((Component) super.key, key, value);
    }

    @Override
    public final boolean loadData(DataBuffer data) {
        return false;
    }

    @Override
    public final boolean createFromData(DataBuffer data, UiContext parent, UiProvider provider) {
        if (data == null || parent == null || parent.getCurrent() == null) {
            return false;
        }

        DataFactory factory = parent.dataSet;
        UiFactory uiFactory = (UiFactory) parent.getCurrent();

        DataBuffer buffer = ServerProxyRegistry.getInstance().getAudio().getMenuData();

        if (buffer == null) {
            return false;
        }

        BaseApplication.getInstance().getResourceStore();

        getHeaderText();

        TextField widget = uiFactory.createDataWidget(0, null, buffer, getTitle(), factory);
        widget.setX(Integer.MAX_VALUE);
        // key must be set before populate below, which attaches commands only when key is a
        // Component.
        key = widget;

        if (data.getChildCount() > 0) {
            // the first child of type 900 holds the menu entries
            for (int i = 0; i < data.getChildCount(); i++) {
                DataBuffer item = data.getChild(i);
                if ((int) item.readLong(0) == 900) {
                    populate(buildMenuItems(provider, item), parent);
                    break;
                }
            }
        }

        // Bounds are applied from the description whether or not a menu child was found.
        BrowserUiUtils.applyBounds(data, this);
        return true;
    }

    protected String getTitle() {
        return BaseApplication.getInstance().getResourceStore().getString(9045);
    }
}
