/*
 * Posted by ModuleFlow.openScreen to start a plugin page through the browser flow node. When a
 * browser flow instance already exists, the stored attributes are pushed as request 201028.
 * Otherwise a new attribute map is filled from PluginPageEntry's current id, name, page,
 * parameters and source, plus the UI screen stack, and handed to the browser as transition 200001.
 */
package com.fenvovel.module.flow;

import com.fenvovel.app.BaseApplication;
import com.fenvovel.flow.AttributeMap;
import com.fenvovel.flow.FlowNode;
import com.fenvovel.ui.uilite.ScreenStack;
import com.fenvovel.framework.ui.android.Callback;
import com.fenvovel.module.ModuleFactory;
import com.fenvovel.module.browser.BrowserFlow;
import com.fenvovel.module.entry.plugin.PluginPageEntry;
import com.fenvovel.ui.uilite.UiFactory;

/**
 * Handle plugin start entry.
 */
final class PluginEntryCallback implements Callback 
{
    private AttributeMap attributes;
    
    PluginEntryCallback(ModuleFlow flow, AttributeMap requestAttributes)
    {
        // openScreen passes null here, so request 201028 then carries no attributes.
        this.attributes = requestAttributes;
    
    }

    @Override
    public final void execute()
    {
        FlowNode browser = ModuleFactory.getInstance().getBrowser();
        BrowserFlow doa = BrowserFlow
            .peekInstance();
        if (doa != null)
        {
            browser.pushRequest(201028, attributes);
        }
        else
        {
            AttributeMap data = new AttributeMap();
            ScreenStack is = ((UiFactory)BaseApplication
                .getInstance().getScreen()).getScreenStack();
            data.put(FlowConstants.KEY_PLUGIN_ID, PluginPageEntry
                .getInstance().getPluginId());
            data.put(FlowConstants.KEY_PLUGIN_NAME, PluginPageEntry
                .getInstance().getPluginName());
            data.put(FlowConstants.KEY_PLUGIN_PAGE, PluginPageEntry
                .getInstance().getEntryPage());
            data.put(FlowConstants.KEY_PLUGIN_PARAMS, PluginPageEntry
                .getInstance().getEntryParams());
            data.put(FlowConstants.KEY_PLUGIN_SOURCE, PluginPageEntry
                .getInstance().getEntrySource());
            // The screen stack travels under a literal key, next to the constant-keyed plugin
            // values.
            data.put("KEY_ISTACK_SCREEN", is);
            browser.requestTransition(200001, data);
        }
    }
}
