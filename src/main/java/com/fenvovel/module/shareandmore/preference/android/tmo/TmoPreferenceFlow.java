/*
 * Ties the carrier preference screens together: the flow state is a CarrierSyncPreferenceTask
 * bound to a SyncPreference connection, and the handler is a CarrierSharePreferencePage drawn on
 * the app's current screen.
 */
package com.fenvovel.module.shareandmore.preference.android.tmo;

import com.fenvovel.app.AppContext;
import com.fenvovel.app.BaseApplication;
import com.fenvovel.flow.BaseFlow;
import com.fenvovel.flow.FlowNode;
import com.fenvovel.flow.FlowState;
import com.fenvovel.module.shareandmore.preference.android.ShareAndMoreScreen;

public final class TmoPreferenceFlow extends ShareAndMoreScreen {
    public TmoPreferenceFlow(FlowNode parent) {
        super(parent);
    }

    @Override
    protected final FlowState createState() {
        // The application instance serves as the AudioHost for the task and, in createHandler, for
        // the page as well.
        BaseApplication dataManager = BaseApplication.getInstance();
        BaseApplication.getInstance();
        // The connection created here is only handed to the task's constructor; sending builds its
        // own connection again.
        return new CarrierSyncPreferenceTask(dataManager,
            BaseApplication.getServiceLocator().createHostByAction("SyncPreference"));
    }

    @Override
    protected final BaseFlow createHandler() {
        return new CarrierSharePreferencePage(BaseApplication.getInstance(), AppContext.getInstance().getScreen());
    }
}
