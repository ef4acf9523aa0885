/*
 * Binds the share-and-more preference flow to its Android screen: createHandler builds a
 * ShareAndMoreSettingsScreen from the application singleton and the context's current screen.
 */
package com.fenvovel.module.shareandmore.preference.android;

import com.fenvovel.app.AppContext;
import com.fenvovel.app.BaseApplication;
import com.fenvovel.flow.BaseFlow;
import com.fenvovel.flow.FlowNode;
import com.fenvovel.module.shareandmore.preference.PreferenceFlow;

public class ShareAndMoreScreen extends PreferenceFlow {
    public ShareAndMoreScreen(FlowNode node) {
        super(node);
    }

    @Override
    protected BaseFlow createHandler() {
        return new ShareAndMoreSettingsScreen(BaseApplication.getInstance(), AppContext.getInstance().getScreen());
    }
}
