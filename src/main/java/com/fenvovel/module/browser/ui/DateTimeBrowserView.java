/*
 * Wraps a toolkit CounterEditor as a browser widget for time values. createFromData builds the
 * counter from the hint and caption in the buffer, setProperty maps timezone, hour and minute onto
 * its caption, count and limit, and loadData writes its state back as four strings. The parent's
 * getCurrent must be a UiFactory, and setProperty and refresh cast key, so createFromData has to
 * succeed first.
 */
package com.fenvovel.module.browser.ui;

import com.fenvovel.browsercore.api.UiProvider;
import com.fenvovel.browsercore.api.ui.UiContext;
import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.framework.uilite.Component;
import com.fenvovel.ui.uilite.CounterEditor;
import com.fenvovel.ui.uilite.UiFactory;

import java.util.Vector;

public final class DateTimeBrowserView extends BaseBrowserView {

    private static String TIMEZONE_KEY = "timezone";
    private static String LOCALE_KEY = "locale";
    private static String HOUR_KEY = "hour";
    private static String MINUTE_KEY = "minute";

    public DateTimeBrowserView() {

    }

    @Override
    public final void setProperty(String property, Object value) {
        if (property.equalsIgnoreCase(TIMEZONE_KEY) && value instanceof String) {
            ((CounterEditor)key).setCaption((String) value);
        } else if (property.equalsIgnoreCase(LOCALE_KEY) && value instanceof String) {
            // the locale is ignored
        } else if (property.equalsIgnoreCase(HOUR_KEY) && value instanceof String) {
            int count = Integer.parseInt((String) value);
            ((CounterEditor)key).setCount(count);
        } else if (property.equalsIgnoreCase(MINUTE_KEY) && value instanceof String) {
            int count = Integer.parseInt((String) value);
            ((CounterEditor)key).setLimit(count);
        } else {
            BrowserUiUtils.setProperty((Component) key, property, value);
        }
    }

    @Override
    public final void populate(Vector data, UiContext parent) {
        if (key != null && key instanceof Component) {
            BrowserUiUtils.addMenuCommands((Component) key, data, parent);
        }
    }

    @Override
    public final boolean loadData(DataBuffer data) {
        if (data == null) {
            return false;
        }

        if (key instanceof CounterEditor ) {
            int maxCount = ((CounterEditor)key).getMaxCount();
            int count = ((CounterEditor)key).getCount();
            String hint = ((CounterEditor)key).getHint();
            String caption = ((CounterEditor)key).getCaption();
            data.writeString(Integer.toString(maxCount));
            data.writeString(Integer.toString(count));
            data.writeString(hint);
            data.writeString(caption);
        }
        return true;
    }

    @Override
    public final boolean createFromData(DataBuffer data, UiContext parent, UiProvider provider) {
        if (data != null) {

            if (parent != null && parent.getCurrent() != null) {

                // Fields 3 and 4 hold hint and caption, field 0 the component name.
                String hint = data.readString(3);
                String caption = data.readString(4);
                key = ((UiFactory)parent.getCurrent()).createSimpleCounter(hint, caption, 0);
                componentName = data.readString(0);

                return key != null;
            }
        }
        return false;
    }

    @Override
    public final Object getProperty(String property) {
        if(property != null)
        {
            if(!property.equalsIgnoreCase(""))
            {
                return super.getProperty(property);
            }
        }

        return null;
    }

    @Override
    protected final void refresh() {
        ((Component) key).invalidateAll();
    }


}
