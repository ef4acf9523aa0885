/*
 * Shows a restaurant-style cell for a point of interest and keeps the menu items attached to it.
 * createFromData saves the context, builds the cell from two resource widgets and stores it in
 * key. It fills childList from tag 900 records and applies bounds. setProperty passes JSON data
 * and a rate-star flag to the cell and can enable or disable one menu item from an "index$flag"
 * string. onActivate then rebuilds the container's commands from childList, using the saved
 * context.
 */
package com.fenvovel.module.browser.ui;

import com.fenvovel.browsercore.api.UiProvider;
import com.fenvovel.browsercore.api.ui.MenuItem2;
import com.fenvovel.browsercore.api.ui.UiContext;
import com.fenvovel.browsercore.api.ui.Widget;
import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.framework.uilite.Component;
import com.fenvovel.ui.uilite.UiFactory;
import com.fenvovel.ui.uilite.android.RestaurantCell;

import java.util.Vector;

public final class PoiNode extends BaseBrowserView
{
    /**
     * The cell built by createFromData; setProperty uses it for the poiInfo and isShowRateStar
     * keys, so those properties must come after creation.
     */
    private RestaurantCell poiView;
    private static String SEPARATOR = "$";

    @Override
    public final void setProperty(String name, Object value)
    {
        if(name.equals("poiInfo"))
        {
            // value must be a JSONObject; any other type throws ClassCastException.
            poiView.bindJson((org.json.me.JSONObject)value);
        } else if(name.equals("isShowRateStar"))
        {
            // Only the string "0" turns the star off; any other value, including one that is not a
            // string, turns it on.
            poiView.setChecked(value.equals("0") ? false : true);
        } else if(name.equals("isPopular"))
        {
            value.equals("0");
        } else if (name.equalsIgnoreCase(Widget.KEY_MENUREF_VALID) && value instanceof String)
        {
            // value has the form "index$flag"
            String milities = (String)value;
            // For "1$0", item 1 is disabled; the commands are not rebuilt here, only in
            // onActivate.
            milities = (milities.substring(0, milities.indexOf(SEPARATOR)));
            String flag = (String)value;
            flag = flag.substring(flag.indexOf(SEPARATOR) + 1);
            int index = Integer.parseInt(milities);
            int filter = Integer.parseInt(flag);        
            // Returns without change when there is no list or the index is out of range.
            if (childList == null || childList.size() <= index)
            {
                return;
            }
    
            MenuItem2 item = (MenuItem2)childList.elementAt(index);
            if (item != null)
            {
                item.enabled = (filter != 0) ? true : false;
            }
        } else 
        {
            BrowserUiUtils.setProperty((Component) key, name, value);
        }
    }

    @Override
    public final boolean loadData(DataBuffer buffer)
    {
        return false;
    }

    @Override
    public final boolean createFromData(DataBuffer data, UiContext uiContext, UiProvider provider)
    {
        if (data == null || uiContext == null || uiContext.getCurrent() == null)
        {
            return false;
        } else
        {
            this.context = uiContext;
            UiFactory factory = (UiFactory)uiContext.getCurrent();
            // Resource widgets 29 and 30, taken from the factory's resources, are passed to
            // createWidgetA, and the result must be a RestaurantCell.
            poiView = (RestaurantCell)factory.createWidgetA(0, factory.createResourceWidget(29, 0, factory.getResources()), factory.createResourceWidget(30, 0, factory.getResources()));
            // key is set before the children are processed, so populate already sees the cell.
            key = poiView;
            Vector children;
            int j = 0;
            for (int i = j; i< data.getChildCount(); i++)
            {
                DataBuffer step1 = data.getChild(i);
                if (step1 == null)
                {
                    continue;
                }
                switch ((int)step1.readLong(0))
                {
                case 900:
                    // child widgets
                    children = buildMenuItems(provider, step1);
                    populate(children, uiContext);
                    // childList is also assigned directly, so onActivate has the list whatever
                    // populate stores.
                    childList = children;
                    break;

                }
            }

            BrowserUiUtils.applyBounds(data, this);

            return key != null;
        }
    }
    
    @Override
    public final void onActivate (){
        // With no items nothing changes; otherwise setDepth 0, 1 and 4 are applied before
        // addMenuCommands rebuilds the commands with the context saved by createFromData.
        if(childList != null)
        {
            ((Component)key).setDepth (0);
            ((Component)key).setDepth (1);
            ((Component)key).setDepth (4);
            BrowserUiUtils.addMenuCommands ((Component)key, childList, context);
        }
    }
}
