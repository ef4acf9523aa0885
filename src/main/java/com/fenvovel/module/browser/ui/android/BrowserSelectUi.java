/*
 * Adapts a SelectableTextItem built by a UiFactory to the BaseBrowserView contract, with the
 * widget kept in the inherited key field. createFromData must run and succeed first. It reads a
 * title, builds and configures the widget, walks the child buffers to collect list values or
 * attach menu commands, and then appends the collected values. setProperty, loadData and refresh
 * all cast key to the widget type, so they depend on that earlier call. reset clears the collected
 * values.
 */
package com.fenvovel.module.browser.ui.android;

import com.fenvovel.browsercore.api.UiProvider;
import com.fenvovel.browsercore.api.ui.UiContext;
import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.framework.ui.TextRenderer;
import com.fenvovel.framework.uilite.Component;
import com.fenvovel.module.browser.ui.BaseBrowserView;
import com.fenvovel.module.browser.ui.BrowserUiUtils;
import com.fenvovel.ui.uilite.SelectableTextItem;
import com.fenvovel.ui.uilite.UiFactory;

import java.util.Vector;

public final class BrowserSelectUi extends BaseBrowserView
{
    /**
     * Matched case-insensitively in setProperty, and only when the value is a Long; every other
     * key or value type is forwarded to BrowserUiUtils.
     */
    private static String selectIndexKey = "selectIndex";

    /**
     * Raw list values taken from child buffers tagged 99 during createFromData; they are localized
     * only when appended and are kept until reset.
     */
    private Vector items;

    @Override
    public final void setProperty(String key, Object value)
    {
        if (key.equalsIgnoreCase(selectIndexKey) && value instanceof Long)
        {
            // The Long is narrowed to int, so values outside the int range wrap.
            int index = (int) ((Long) value).longValue();

            // Here this.key is the inherited widget field, not the method parameter that is also
            // named key.
            SelectableTextItem item = (SelectableTextItem) this.key;
            item.setLength(index);
        }
        else
        {
            BrowserUiUtils.setProperty((Component) this.key, key, value);
        }
    }

    @Override
    public final void populate(Vector commands, UiContext context)
    {
        // instanceof is already false for null, so without a Component no commands are added.
        if (key != null && key instanceof Component)
        {
            BrowserUiUtils.addMenuCommands(((Component) key), commands, context);
        }
    }

    @Override
    public final boolean loadData(DataBuffer out)
    {
        boolean result;
        if (out == null)
        {
            result = false;
        }
        else
        {
            SelectableTextItem item = (SelectableTextItem) key;

            // Writes the item's getCount value as a long and then the label at that position as a
            // string; a null buffer returns false without touching the widget.
            int index = item.getCount();
            String text = item.getLabelAt(index);

            out.writeLong(index);
            out.writeString(text);

            result = true;
        }
        return result;
    }

    @Override
    public final boolean createFromData(DataBuffer source, UiContext context, UiProvider uiProvider)
    {
        boolean result;
        if (source == null || context == null || context.getCurrent() == null)
        {
            result = false;
        }
        else
        {
            // The title comes from string slot 1 of the buffer and is localized before the widget
            // is created.
            String title = source.readString(1);
            SelectableTextItem item = ((UiFactory) context.getCurrent()).createBoxWidget(0, localize(title));
            item.setMaxRows(10);
            key = item;

            // Passed to createSoftKey as the slot to read; a non-null renderer becomes the
            // widget's border style.
            final int KEY_RIGHT_LABEL = 6;

            TextRenderer overlay = BrowserUiUtils.createSoftKey(source, context.getCurrent(), KEY_RIGHT_LABEL);
            if (overlay != null)
            {
                ((Component) key).setBorderStyle(overlay);
            }

            BrowserUiUtils.applyBounds(source, this);

            items = new Vector();
            if (source.getChildCount() > 0)
            {
                // A child tagged 900 ends the scan, so children after it are never read: children
                // tagged 99, 900, 99 add only the first child's strings.
                for (int i = 0; i < source.getChildCount(); i++)
                {
                    DataBuffer b = source.getChild(i);
                    int tag = (int) b.readLong(0);
                    // tag 900 carries menu entries, tag 99 carries the list values
                    if (tag == 900)
                    {
                        populate(buildMenuItems(uiProvider, b), context);
                        break;
                    }
                    else if (tag == 99)
                    {
                        for (int v = 0; v < b.getStringCount(); v++)
                        {
                            String s = b.readString(v);
                            items.addElement(s);
                        }
                    }
                }
            }

            // Values go to appendItemText in the order their slices were read.
            for (int i = 0; i < items.size(); i++)
            {
                String s = (String) items.elementAt(i);
                item.appendItemText(localize(s));
            }
            // key was just assigned the created item, so this is false only when createBoxWidget
            // returned null.
            result = key != null;
        }
        return result;
    }

    @Override
    public final void reset()
    {
        super.reset();

        // Still null if createFromData has not run.
        if (items != null)
        {
            items.removeAllElements();
        }
    }

    @Override
    protected final void refresh()
    {
        ((Component) key).invalidateAll();
    }
}
