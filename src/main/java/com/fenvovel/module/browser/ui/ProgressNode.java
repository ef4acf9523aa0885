/*
 * Shows a progress indicator with a title, a percentage and a cancel command. The constructor
 * reads the title, value text, listener, cancel flag and callback name from fixed positions of a
 * property vector. createFromData localizes the texts, builds the bar with the listener, adds a
 * ranged widget using the cancel code, and stores the bar's item list in key. setProperty and
 * getProperty then work on the bar through the title, percentage, listener and callback keys, and
 * reset drops the bar.
 */
package com.fenvovel.module.browser.ui;

import com.fenvovel.browsercore.api.UiProvider;
import com.fenvovel.browsercore.api.ui.UiContext;
import com.fenvovel.browsercore.framework.BrowserCore;
import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.framework.ui.EventFilter;
import com.fenvovel.framework.ui.UiComponent;
import com.fenvovel.framework.uilite.Component;
import com.fenvovel.ui.uilite.SelectableItem;
import com.fenvovel.ui.uilite.UiFactory;

import java.util.Vector;

public final class ProgressNode extends BaseBrowserView
{
    private SelectableItem progressBar;
    private String label = null;
    private String value = null;
    private EventFilter progressListener;
    private boolean cancelable;
    private String callbackName;
    
    private static String TITLE_KEY = "title";
    public static String PERCENTAGE_KEY = "percentage";
    private static String LISTENER_KEY = "Listener";
    private static String CALLBACK_KEY = "callback";
    
    /**
     * Expects at least six entries: 0 title, 1 value text, 3 EventFilter, 4 Boolean cancel flag, 5
     * callback name; entry 2 is not read. A missing position or a wrong type throws.
     */
    public ProgressNode(Vector props)
    {
        label = (String)props.elementAt(0);
        value = (String)props.elementAt(1);
        progressListener = (EventFilter)props.elementAt(3);
        cancelable = ((Boolean)props.elementAt(4)).booleanValue();
        callbackName = (String)props.elementAt(5);
    }

    @Override
    public final void setProperty(String name, Object value)
    {
        if (name == null)
        {
            return;
        }
                
        if(name.equalsIgnoreCase(TITLE_KEY))
        {
            label = localize ((String)value);
            // Needs progressBar from createFromData; before that call, or after reset, this throws
            // NullPointerException.
            progressBar.setDescription (label);
        } else if(name.equalsIgnoreCase(PERCENTAGE_KEY))
        {
            // The percentage must arrive as a Long and becomes the selected index, so 40L selects
            // 40.
            progressBar.selectIndex ((int)((Long)value).longValue ());
        } else if (name.equalsIgnoreCase(LISTENER_KEY))
        {
            // Replaces the filter on the bar's item list, which is the same object held in key.
            progressBar.getItemList ().setFilter ((EventFilter)value);
        } else
        {
            BrowserUiUtils.setProperty ((Component)key, name, value);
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
        // The data buffer is not read, and uiContext must be non-null with a UiFactory as its
        // current item.
        UiFactory factory = (UiFactory)uiContext.getCurrent();

        // The constructor's raw strings are localized only here; a null text becomes an empty
        // string below.
        value = localize (value);
        label = localize (label);
       
        progressBar = factory.createMenuWidget(0, value != null ? value : "", progressListener);
        progressBar.setName(label != null ? label : "");
        
        // The ranged widget is created with the cancel code, empty text, 3 and 1, and is set as
        // the bar's item.
        UiComponent item = factory.createRangedWidget(BrowserCore.CODE_CANCEL, "", 3, 1);
        progressBar.setItem (item);
        
        // key is the item list, not the bar, so BrowserUiUtils.setProperty in the fallback branch
        // acts on the list.
        key = progressBar.getItemList(); 
        
        return true;
    }
    
    @Override
    public final Object getProperty (String property)
    {
        if (property != null)
        {
            // The title always reads as an empty string; the percentage reads the selected index
            // as a Long.
            if(property.equalsIgnoreCase(TITLE_KEY))            
            {
                return "";
            } else if(property.equalsIgnoreCase(PERCENTAGE_KEY))            
            {
                return new Long(progressBar.getSelectedIndex ());
            }else if (property.equals(CALLBACK_KEY))
            {
                return callbackName;
            } else
            {
                return super.getProperty (property);
            }
        }
        
        // A null name returns null without asking the superclass.
        return null;
    }

    @Override
    public final void reset()
    {
        super.reset();
        progressBar = null;
    }
}
