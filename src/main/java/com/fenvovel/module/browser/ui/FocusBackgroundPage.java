/*
 * Builds a list container from a data buffer with a focus and a blur background image, queues
 * label and image child data, and turns a menu child into menu items. A background name starting
 * with "$" is kept as a variable; any other name is looked up in the context and bound for later
 * when nothing is found. hasComponent adds label text as container columns and image holders as
 * named rows, and keeps named children in a list and a name map. setProperty updates backgrounds,
 * menu item enablement or generic properties, and forwards keys of the form child$property to the
 * named child. createFromData must run first, because most methods use the container or context it
 * sets.
 */
package com.fenvovel.module.browser.ui;

import com.fenvovel.browsercore.api.UiProvider;
import com.fenvovel.browsercore.api.ui.MenuItem2;
import com.fenvovel.browsercore.api.ui.UiContext;
import com.fenvovel.browsercore.api.ui.Widget;
import com.fenvovel.browsercore.framework.BrowserCore;
import com.fenvovel.browsercore.script.ScriptCall;
import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.framework.ui.Display2;
import com.fenvovel.framework.uilite.ChildListener;
import com.fenvovel.framework.uilite.Component;
import com.fenvovel.framework.uilite.ImageHolder;
import com.fenvovel.framework.uilite.TextComponent;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.ui.uilite.ListFrame;
import com.fenvovel.ui.uilite.UiFactory;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Container view with a focus and a blur background image that hosts label and image children.
 */
public final class FocusBackgroundPage extends ComponentList implements ChildListener
{
    private static String   FOCUS_BG_KEY                = "focusBgImage";
    private static String   BLUR_BG_KEY                 = "blurBgImage";
    private static String   SEPARATOR                   = "$";
    /**
     * Holds named children in the order hasComponent received them; getComponent and
     * getComponentCount read only this list, so unnamed children are not counted.
     */
    private Vector          childViews;
    private Display2        focusImage;
    private Display2        blurImage;

    /**
     * Built in createFromData and also stored in key, so this.key and container refer to the same
     * component.
     */
    private ListFrame container;
    // for getting child views by name
    private Hashtable       childViewsByName;

    /**
     * Acts only when both images exist with the same positive height. Heights 40 and 40 pass 40 to
     * setX on the key component and mark a back action pending in BrowserCore; 40 and 30, or a
     * missing image, do nothing. The blurImage parameter hides the field of that name.
     */
    private void refreshBackgrounds(Display2 image, Display2 blurImage)
    {
        int focusHeight, blurHeight;
        focusHeight = (image == null ? 0 : image.getHeight());
        blurHeight = (blurImage == null ? 0 : blurImage.getHeight());
        if (focusHeight > 0 && blurHeight > 0 && focusHeight == blurHeight)
        {
            ((Component) key).setX(focusHeight);
            BrowserCore.getInstance().setBackPending(true);
        }
    }

    @Override
    public final Widget getComponent(int i)
    {
        // Throws when i is outside the range of the named children.
        return childViews == null ? null : (Widget) childViews.elementAt(i);
    }

    @Override
    public final void onChildChanged(Component comp, int e)
    {
        // Event 1 replaces the child's tag with a state image that the current toolkit builds from
        // the child's flags and model; other events are ignored. This listener is registered only
        // when an onFocus parameter exists.
        if (e == 1)
        {
            comp.setTag(((Toolkit) context.getCurrent()).createStateImage(48, comp.getFlags(), 0, comp.getModel()));
        }
    }

    @Override
    public final void setProperty(String key, Object value)
    {
        // A name string not starting with "$" is looked up in the context. When nothing is found
        // the name is bound, and the container still gets whatever images are set so far.
        if ((key.equalsIgnoreCase(FOCUS_BG_KEY) || key.equalsIgnoreCase(BLUR_BG_KEY)) && value instanceof String
                && !((String) value).startsWith("$"))
        {
            // Any exception, such as a looked-up value that is not a Display2, is swallowed and
            // skips the container update.
            try
            {
                if (key.equalsIgnoreCase(FOCUS_BG_KEY))
                {
                    focusImage = (Display2) context.getValue((String) value);
                    if (focusImage == null)
                    {
                        bindProperty(FOCUS_BG_KEY, (String) value);
                    }
                }
                else if (key.equalsIgnoreCase(BLUR_BG_KEY))
                {
                    blurImage = (Display2) context.getValue((String) value);
                    if (blurImage == null)
                    {
                        bindProperty(BLUR_BG_KEY, (String) value);
                    }
                }
                ((Component) this.key).setImages(focusImage, blurImage);
                refreshBackgrounds(focusImage, blurImage);
            }
            catch (Exception e)
            {
            }
        }
        else if ((key.equalsIgnoreCase(FOCUS_BG_KEY) || key.equalsIgnoreCase(BLUR_BG_KEY)) && value instanceof Display2)
        {
            try
            {
                if (key.equalsIgnoreCase(FOCUS_BG_KEY))
                {
                    focusImage = (Display2) value;
                }
                else if (key.equalsIgnoreCase(BLUR_BG_KEY))
                {
                    blurImage = (Display2) value;
                }
                ((Component) this.key).setImages(focusImage, blurImage);
                refreshBackgrounds(focusImage, blurImage);
            }
            catch (Exception e)
            {
            }
        }
        else if (key.equalsIgnoreCase(Widget.KEY_MENUREF_VALID) && value instanceof String)
        {
            // The value has the form index$flag: "2$0" disables menu item 2 and "2$1" enables it.
            // A value without "$" makes substring throw, and an index at or past the list size is
            // ignored.
            String str = (String) value;
            String indexText = str.substring(0, str.indexOf(SEPARATOR));
            String flagText = str.substring(str.indexOf(SEPARATOR) + 1);
            int i = Integer.parseInt(indexText);
            int flag = Integer.parseInt(flagText);
            if (childList != null && childList.size() > i)
            {
                MenuItem2 item = (MenuItem2) childList.elementAt(i);
                if (item != null)
                {
                    item.enabled = (flag != 0);
                }
            }
        }
        else
        {
            // Every other key goes to the generic handler, including child-forwarding keys, which
            // are also handled below.
            BrowserUiUtils.setProperty((Component) this.key, key, value);
        }

        // a key of the form "childName$property" is forwarded to the named child
        int mark = key.indexOf('$');
        // mark must be above zero, so a key starting with "$" is never forwarded. For example,
        // "title$text" sets property text on the child named title and repaints the container.
        if (mark > 0)
        {
            String childName = key.substring(0, mark);
            String property = key.substring(mark + 1);
            Widget child = childViewsByName == null ? null : (Widget) childViewsByName.get(childName);
            if (child != null)
            {
                child.setProperty(property, value);
                container.invalidateAll();
            }
        }

        // Tries the focus key first and tries the blur key only when that call returns false.
        if (!resolveVariable(FOCUS_BG_KEY, key, value))
        {
            if (resolveVariable(BLUR_BG_KEY, key, value))
            {
            }
        }
    }

    @Override
    public final boolean loadData(UiContext context)
    {
        boolean ok = super.loadData(context);
        // Repaints the container after the named children load, whatever the result.
        container.invalidateAll();
        return ok;
    }

    @Override
    public final boolean loadData(DataBuffer data)
    {
        // Always returns false.
        return false;
    }

    @Override
    public final boolean createFromData(DataBuffer data, UiContext context, UiProvider provider)
    {
        // Fails without changing state when data, context or the context's current object is
        // missing.
        if (data == null || context == null || context.getCurrent() == null)
        {
            return false;
        }
        this.context = context;

        // String field 2 names the focus background and field 3 the blur background. A leading "$"
        // stores the rest as a variable, so "$bg" stores bg under the focus key.
        String str = data.readString(2);
        if (str.startsWith("$"))
        {
            str = str.substring(1);
            variables.put(FOCUS_BG_KEY, str);
        }
        else
        {
            focusImage = (Display2)context.getValue(str);
            if(focusImage == null)
            {
                bindProperty(FOCUS_BG_KEY, str);
            }
        }

        str = data.readString(3);
        if (str.startsWith("$"))
        {
            str = str.substring(1);
            variables.put(BLUR_BG_KEY, str);
        }
        else
        {
            blurImage = (Display2) context.getValue(str);
            if(blurImage == null)
            {
                bindProperty(BLUR_BG_KEY, str);
            }
        }

        // Bit 4 of long field 5 sets the container's opacity.
        container = ((UiFactory) context.getCurrent()).createEmptyWidget(0);
        ((Component) container).setImages(focusImage, blurImage);
        long l = data.readLong(5);
        boolean opaque = (l & 4L) != 0;
        ((Component) container).setOpaque(opaque);

        // From here key holds the container, which setProperty, onActivate and refresh cast to
        // Component.
        key = container;
        for (int i = 0; i < data.getChildCount(); i++)
        {
            DataBuffer data2 = data.getChild(i);
            if (data2 != null)
            {
                // Child types 1 and 4 are queued raw through addChild, type 900 becomes menu items
                // kept in childList, and any other type is skipped.
                switch ((int) (data2.readLong(0)))
                {
                    case 1:
                    case 4:
                    {
                        addChild(data2);
                        break;
                    }
                    case 900:
                    {
                        Vector v = buildMenuItems(provider, data2);
                        populate(v, context);
                        childList = v;
                        break;
                    }
                }
            }
        }
        BrowserUiUtils.applyBounds(data, this);

        Hashtable ht = BrowserUiUtils.parseParams(data);
        if (ht != null)
        {
            // This local key hides the field only inside this block.
            String key = (String) ht.get("onFocus");
            if (key != null)
            {
                // An onFocus script name registers a ScriptCall and makes this view the
                // container's child listener, so onChildChanged starts receiving events.
                addCommand(new ScriptCall(5, componentName, key, true));
                ((Component) this.key).setChildListener(this);
            }
        }

        // Here key refers to the field again, so success means the container was created.
        return key != null;
    }

    @Override
    public final boolean hasComponent(Widget w)
    {
        // Only label handlers holding a TextComponent and image pages holding an ImageHolder are
        // placed in the container, as a column or as a row named after the widget.
        if (w instanceof LabelElementHandler)
        {
            Object key = w.getKey();
            if (key instanceof TextComponent)
            {
                TextComponent text = (TextComponent) key;
                container.addColumn(text);
            }
        }
        else if (w instanceof ImagePage)
        {
            Object key = w.getKey();
            if (key instanceof ImageHolder)
            {
                ImageHolder img = (ImageHolder) key;
                container.addNamedRow(img, w.componentName);
            }
        }

        // Only widgets with a name are stored. A second widget with the same name replaces the
        // first in the map, but both stay in the list.
        Object prop = w.getProperty(Widget.KEY_NAME);
        if (prop != null)
        {
            if (childViews == null)
            {
                childViews = new Vector();
            }
            if (childViewsByName == null)
            {
                childViewsByName = new Hashtable();
            }
            childViews.addElement(w);
            childViewsByName.put(prop, w);
        }

        // Always returns false, whether or not the widget was added.
        return false;
    }

    @Override
    public final void reset()
    {
        // Resets each named child before dropping the list, the map, the container and both
        // images.
        if (childViews != null)
        {
            for (int i = 0; i < getComponentCount(); i++)
            {
                getComponent(i).reset();
            }
            childViews.removeAllElements();
        }
        childViews = null;
        if (childViewsByName != null)
        {
            childViewsByName.clear();
        }
        childViewsByName = null;

        container = null;
        focusImage = null;
        blurImage = null;
    }

    @Override
    public final int getComponentCount()
    {
        return childViews == null ? 0 : childViews.size();
    }

    @Override
    public final void onActivate()
    {
        // Runs only when a menu child was read. It sets depths 0, 1 and 4 in that order on the
        // container, then adds the menu items as commands.
        if (childList != null)
        {
            ((Component) key).setDepth(0);
            ((Component) key).setDepth(1);
            ((Component) key).setDepth(4);
            BrowserUiUtils.addMenuCommands(((Component) key), childList, context);
        }
    }

    @Override
    protected final void refresh()
    {
        ((Component) key).invalidateAll();
    }
}
