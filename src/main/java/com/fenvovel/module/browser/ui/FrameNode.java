/*
 * Wraps a page-level container taken from the UI context and keeps its menu items and child
 * widgets. The constructor takes the context's current selection as the container, gives it the
 * context's first layout manager and looks up a content frame model. The first time
 * getContentFrame finds that frame's current container empty, it moves the container's items and
 * the container itself into the frame. setProperty handles the background, width and height keys,
 * and can change one menu item's enabled flag or label from an "index$value" string. After such a
 * change it rebuilds the container's commands and copies them to the container's parent. populate
 * stores the menu list in childList, which those updates index into.
 */
package com.fenvovel.module.browser.ui;

import com.fenvovel.browsercore.api.UiProvider;
import com.fenvovel.browsercore.api.ui.MenuItem2;
import com.fenvovel.browsercore.api.ui.Page;
import com.fenvovel.browsercore.api.ui.UiContext;
import com.fenvovel.browsercore.api.ui.Widget;
import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.framework.ui.Display2;
import com.fenvovel.framework.ui.UiComponent;
import com.fenvovel.framework.uilite.Component;
import com.fenvovel.framework.uilite.Container;
import com.fenvovel.framework.uilite.LayoutManager;
import com.fenvovel.framework.uilite.Model;

import java.util.Vector;

public class FrameNode extends Page
{
    private Vector pendingChildren;
    /**
     * Child widgets added through addComponent, which also passes each one to the superclass; null
     * until the first add and after reset.
     */
    private Vector components;
    /**
     * Background image, set directly as a Display2 or found in the context by createFromData;
     * cleared by reset.
     */
    private Display2 backgroundImage = null;
    private String  backgroundKey = "background";
    private Model contentFrame;
    private static  String URL_FLAG_KEY = "url_flag";
    private static String SEPARATOR = "$";

    public FrameNode(UiContext uiContext)
    {
        // key is the context's current selection and must be a Container, because the layout
        // manager is set on it through a cast.
        key = uiContext.getSelection ();
        ((Container)key).setLayoutManager ((LayoutManager)uiContext.getItemAt (0));
        contentFrame = (Model)uiContext.findItem (0, true);
    }

    @Override
    public final Widget getComponent(int index){
        return(components==null?null:(Widget)components.elementAt(index));
    }

    @Override
    public final void addComponent(Widget component){
        if (components==null)components=new Vector();
        components.addElement(component);
        super.addComponent(component);
    }

    @Override
    public final void setProperty(String name, Object value)
    {
        if (name == null) return;
        // A string background is not stored; it is bound under backgroundImageKey. This check
        // stands apart from the if-else chain below, so a "background" string also reaches the
        // final else, where neither menu key matches.
        if(name.equalsIgnoreCase(backgroundKey) && value instanceof String)
        {
            bindProperty(backgroundImageKey,(String)value);
        }
        if(name.equalsIgnoreCase(backgroundImageKey) && value instanceof Display2)
        {
            backgroundImage = (Display2)value;
        } else if (name.equalsIgnoreCase(KEY_HEIGHT)){
            if (value instanceof Integer)
            {
                currentColumn = ((Integer)value).intValue();
            }
        } else if (name.equalsIgnoreCase(KEY_WIDTH)){
            if (value instanceof Integer)
            {
                currentRow = ((Integer)value).intValue();
            }
        } else
        {
            // value has the form "index$flag"
            if (name.equalsIgnoreCase(Widget.KEY_MENUREF_VALID) && value instanceof String)
            {
                // For "3$0", index is 3 and filter is 0, so item 3 is disabled. A value without
                // "$" makes indexOf return -1 and substring throw, and non-numeric parts make
                // parseInt throw.
                String milities = (String)value;
                milities = (milities.substring(0, milities.indexOf(SEPARATOR)));
                String flag=(String)value;
                flag = flag.substring(flag.indexOf(SEPARATOR)+1);
                int index = Integer.parseInt(milities);
                int filter = Integer.parseInt(flag);        
                // An index beyond the list, or a missing list, is ignored without error.
                if (childList != null && childList.size() > index)
                {
                    MenuItem2 item = (MenuItem2)childList.elementAt(index);
                    if (item != null)
                    {
                        item.enabled = (filter != 0) ? true : false;
                    }
                    ((Component)key).setDepth (0);
                    ((Component)key).setDepth (1);
                    // After setDepth 0 and 1 on the container, addMenuCommands rebuilds its
                    // commands from the updated childList, using the context saved by
                    // createFromData.
                    BrowserUiUtils.addMenuCommands ((Component)key, childList, context);
                    // When the container has a parent, the parent gets setDepth 0 and then each
                    // item from the container's getItems(0), placed at that item's own y value.
                    if (((Component)key).getParent () != null)
                    {
                        ((Component)key).getParent ().setDepth (0);
                        UiComponent[] items = ((Component)key).getItems (0);
                        if (items != null && items.length != 0)
                        {
                            for (int j = 0; j < items.length; j++)
                            {
                                UiComponent item1 = items[j];
                                ((Component)key).getParent ().setItemAt (item1, item1.getY ());
                            }
                        }
                    }
                }
            }
            // value has the form "index$text"
            if (name.equalsIgnoreCase(Widget.KEY_MENUREF_TEXT) && value instanceof String)
            {
                // Parsed the same way as above, but the text after "$" becomes the item's label;
                // for "2$Save", item 2 is relabelled "Save". A null item here throws, because
                // there is no null check as in the enabled case.
                String milities = (String)value;
                int index = Integer.parseInt(milities.substring(0, milities.indexOf(SEPARATOR)));
        
                String filter=(String)value;
                filter = filter.substring(filter.indexOf(SEPARATOR)+1);
                if (childList != null && childList.size() > index)
                {
                    MenuItem2 item = (MenuItem2)childList.elementAt(index);
                    item.label = filter;
                    ((Component)key).setDepth (0);
                    ((Component)key).setDepth (1);
                    BrowserUiUtils.addMenuCommands ((Component)key, childList, context);                    
                    if (((Component)key).getParent () != null)
                    {
                        ((Component)key).getParent ().setDepth (0);
                        UiComponent[] items = ((Component)key).getItems (0);
                        if (items != null && items.length != 0)
                        {
                            for (int j = 0; j < items.length; j++)
                            {
                                UiComponent item1 = items[j];
                                ((Component)key).getParent ().setItemAt (item1, item1.getY ());
                            }
                        }
                    }
                }
            }            
        }
    }

    @Override
    public final void populate(Vector vec,UiContext context)
    {
        // The list is stored even when key is null, so later menu updates in setProperty can still
        // find it.
        childList = vec;
        if (key== null) return;
        if (key instanceof Component)
        {
            Component component = (Component)key;   
            BrowserUiUtils.addMenuCommands(component,vec,context);
        }
    }
    
    @Override
    public final boolean validate (){
        // A missing container counts as valid; otherwise the frame is valid only while its
        // container has no children.
        if (key==null) return true;

        return ((Container)key).countChildren() == 0;
    }
    
    @Override
    public final boolean createFromData(DataBuffer data,UiContext context,UiProvider provider)
    {
        // The context is saved for the addMenuCommands calls in setProperty; the data buffer is
        // never read, and the method always returns true.
        this.context = context;
        // When tooltip is set, it is used as a key to fetch the background from the context now,
        // and it is bound under backgroundImageKey only when no image is found yet.
        if (tooltip != null && tooltip.length() > 0)
        {
            backgroundImage = (Display2)context.getValue(tooltip);
            if (backgroundImage == null)
            {
                bindProperty(backgroundImageKey, tooltip);
            }
        }

        return true;
    }

    @Override
    public final boolean hasComponent(Widget child) {
        if (child== null || !(key instanceof Container)){
            return false;
        }
        // addComponent records the child and forwards it to the superclass; the child's component
        // is then attached to the container.
        addComponent(child);
        ((Container)key).addChild((Component) child.getKey());
        return true;
    }

    @Override
    public final Object getProperty(String propertyName)
    {
        // Returns the part of pageName after the first "#", so "home#top" gives "top", or an empty
        // string when there is no "#".
        if(propertyName.equals(URL_FLAG_KEY)){
            int index = pageName.indexOf("#");
            if(index!= -1)
            {
                return pageName.substring(index+1);
            } else 
            {
                return "";
            }
        } else if (propertyName.equalsIgnoreCase(KEY_WIDTH)){
            return new Integer(currentRow);
        } else if (propertyName.equalsIgnoreCase(KEY_HEIGHT)){
            return new Integer(currentColumn);
        }
        return null;
    }

    @Override
    public final void reset()
    {
        super.reset();
        pendingChildren=null;
        if (components!=null){
            for (int i =0; i <components.size(); i++){
                ((Widget)components.elementAt(i)).reset();
            }
            components.removeAllElements();
            components=null;
        }

        if (contentFrame!= null){
            contentFrame=null;
        }
        backgroundImage=null;
    }

    @Override
    public final int  getComponentCount()
    {
        return (components == null? 0: components.size());
    }

    @Override
    public final Vector getComponents()
    {
        return null;
    }

    @Override
    protected final void refresh()
    {
        ((Component)key).invalidateAll();
    }

    @Override
    public final void release()
    {
    }

    public final void refreshFrame(){
        // Pauses the page, then lays out the content frame's current container with that
        // container's own layout manager.
        setPaused(true);
        if(contentFrame != null){
            contentFrame.getCurrent ().getLayoutManager ().layoutChildren (contentFrame.getCurrent ());
        }
    }

    public final Model getContentFrame(){
        // The copy runs only while the frame's current container is empty, so the items and key
        // are moved in once; later calls just return the model.
        if (contentFrame !=null && contentFrame.getCurrent ()!=null && contentFrame.getCurrent ().countChildren() == 0)
        {
            Container container = contentFrame.getCurrent ();
            
            UiComponent[] items = ((Component)key).getItems (0);
            if(items != null && items.length != 0)
            {
                for (int i = 0; i < items.length; i++)
                {
                    UiComponent item = items[i];
                    // Each item is placed at its own y value, the same way setProperty copies
                    // items to the parent.
                    container.setItemAt (item, item.getY ());
                }
            }

            container.addChild ((Component)key);
        }
        // This is null after reset, which clears contentFrame.
        return contentFrame;
    }        
}
