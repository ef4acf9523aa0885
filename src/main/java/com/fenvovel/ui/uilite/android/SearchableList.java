/*
 * Pairs a text field with a selectable list view and filters the list's nodes against the text
 * typed. Each added node goes into the list view and into items, and nodes added as disabled also
 * go into excludedItems. On a type 20 event, every node is shown or hidden through setOpaque by
 * testing it against the field's input with the matcher, and excluded nodes are always shown. Most
 * of the other methods forward to the text field or the list view, and revalidate drops all of
 * these references.
 */
package com.fenvovel.ui.uilite.android;

import android.content.Context;

import com.fenvovel.framework.ui.Display2;
import com.fenvovel.framework.ui.InputEvent;
import com.fenvovel.framework.ui.TextRenderer;
import com.fenvovel.framework.uilite.Component;
import com.fenvovel.framework.uilite.TextField;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.framework.uilite.Tree;
import com.fenvovel.framework.uilite.TreeNode;
import com.fenvovel.framework.uilite.android.ComponentContainer;
import com.fenvovel.framework.uilite.lnf.MetricsProvider;
import com.fenvovel.ui.uilite.ItemContainer;
import com.fenvovel.ui.uilite.ValueMatcher;

import java.util.Hashtable;
import java.util.Vector;

/**
 * A searchable list
 *
 */
public final class SearchableList extends ComponentContainer implements ItemContainer
{
    /**
     * items keeps every node in the order it was added, and excludedItems keeps the ones added
     * with enabled false; both only ever have elements appended.
     */
    private Vector items,
            excludedItems;
    private SelectableListView listView;
    private TextField textField;
    private ValueMatcher matcher;
    /**
     * When false, type 20 events are not filtered here and go to the superclass instead; within
     * this class it is only ever true.
     */
    private boolean filterEnabled = true;

    public SearchableList(int id, String hint, String cls, Hashtable bizInfo, Context context, Toolkit app)
    {
        super(id, null, context, app);
        // The hint argument is appended to the field's text here rather than passed to setHint.
        textField = app.createTextField(null, cls, -1, 4194304, "", 0);
        textField.appendText(hint);
        Display2 img = app.createDisplay(11400, 0, app.getResources());
        textField.setImages(img, img);
        listView = new SelectableListView(0, bizInfo, context, app, false, true);
        listView.setContainer(this);
        listView.setPreferredHeight(Integer.MAX_VALUE - 1);
        matcher = new ValueMatcher();
        items = new Vector();
        excludedItems = new Vector();
        // Both children are handed to the container through setBorderStyle, text field first and
        // list view second.
        super.setBorderStyle(textField);
        super.setBorderStyle((Component) listView);
    }

    @Override
    public final boolean handleEvent(InputEvent e)
    {
        boolean ret;
        // type 2 with count -2 is handed to the model with this list attached
        if (e.getType() == 2 && e.getCount() == -2)
        {
            // The model receives the event with this container attached as its extra; every other
            // event falls through to the superclass.
            e.setExtra(this);
            ret = getModel().handleEvent(e);
        }
        else
        {
            ret = super.handleEvent(e);
        }
        return ret;
    }

    @Override
    public final boolean dispatchEvent(InputEvent e)
    {
        boolean ret;
        // type 20: filter the items against the current input text
        if (e.getType() == 20 && filterEnabled)
        {
            String input = textField.getInputText();
            boolean filter,
                    found;
            // Example: items A, B, C with B excluded and input "x". A matches, so it is shown. B
            // is shown whatever the input. C does not match, so it is hidden. The event is
            // consumed by returning true.
            for (int i = 0; i < items.size(); i++)
            {
                filter = false;
                TreeNode item = (TreeNode) items.elementAt(i);
                found = false;
                for (int k = 0; k < excludedItems.size(); k++)
                {
                    if (item.equals(excludedItems.elementAt(k)))
                    {
                        found = true;
                        break;
                    }
                }
                if (!found && !matcher.matches(item, input))
                {
                    filter = true;
                }
                // Every item is set on each pass, so a node hidden by an earlier input shows again
                // once it matches.
                item.setOpaque(!filter);
            }
            ret = true;
        }
        else
        {
            ret = super.dispatchEvent(e);
        }
        return ret;
    }

    @Override
    public final int getNodeCount()
    {
        return listView.getNodeCount();
    }

    @Override
    public final TreeNode getNode(int index)
    {
        return listView.getNode(index);
    }

    @Override
    public final void addItem(TreeNode item)
    {
        // An added node is enabled, so it lands in the list view and items but never in
        // excludedItems.
        setEnabledItem(item, true);
    }

    @Override
    public final void addNode(TreeNode item)
    {
        addItem(item);
    }

    @Override
    public final boolean isNodeSelected(int index)
    {
        // Reports false for every index and does not consult the list view.
        return false;
    }

    @Override
    public final String getHint()
    {
        return textField.getHint();
    }

    @Override
    public final void setBorder(TextRenderer t)
    {
        textField.setBorder(t);
    }

    @Override
    public final void setHint(String s)
    {
        textField.setHint(s);
    }

    @Override
    public final void appendText(String s)
    {
        textField.appendText(s);
    }

    @Override
    public final void setCursor(int index)
    {
        textField.setCursor(index);
    }

    @Override
    public final void setMaxLength(int maxLen)
    {
        textField.setMaxLength(maxLen);
    }

    @Override
    public final void setEnabledItem(TreeNode item, boolean enabled)
    {
        // The node enters the list view even when disabled. Nothing checks for duplicates, so
        // adding a node twice puts it in each vector twice.
        listView.addNode(item);
        if (!enabled)
        {
            excludedItems.addElement(item);
        }
        items.addElement(item);
    }

    @Override
    public final void setFontSize(int size)
    {
        textField.setFontSize(size);
    }

    @Override
    public final void setFontStyle(int fs)
    {
        textField.setFontStyle(fs);
    }

    @Override
    public final boolean isExpanded()
    {
        return listView.isExpanded();
    }

    @Override
    public final int getCharWidth(int ch)
    {
        return textField.getCharWidth(ch);
    }

    @Override
    public final Tree getInnerItem()
    {
        return listView;
    }

    @Override
    public final int getDepth()
    {
        return listView.getDepth();
    }

    @Override
    public final void rebuildAdapter(boolean rebuild)
    {
        listView.rebuildAdapter(rebuild);
    }

    @Override
    public final void revalidate()
    {
        super.revalidate();
        // After this, any later call that reaches these fields throws NullPointerException.
        textField = null;
        matcher = null;
        listView = null;
        items = null;
        excludedItems = null;
    }

    @Override
    public final void setStyle(MetricsProvider adaptor)
    {
        listView.setStyle(adaptor);
    }

    @Override
    public final String getInputText()
    {
        return textField.getInputText();
    }

    @Override
    public final MetricsProvider getRootStyle()
    {
        return listView.getRootStyle();
    }

    @Override
    public final void setInputText(String text)
    {
        textField.setInputText(text);
    }
}
