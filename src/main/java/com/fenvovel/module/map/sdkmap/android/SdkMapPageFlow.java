/*
 * Supplies this flow node's page handler: each createHandler call builds a new SdkMapSummaryPage,
 * passing the application instance as its audio host and the shared screen toolkit.
 */
package com.fenvovel.module.map.sdkmap.android;

import com.fenvovel.app.AppContext;
import com.fenvovel.app.BaseApplication;
import com.fenvovel.flow.BaseFlow;
import com.fenvovel.flow.FlowNode;
import com.fenvovel.module.map.sdkmap.SdkMapFlow;

public final class SdkMapPageFlow extends SdkMapFlow {
    public SdkMapPageFlow(FlowNode parent) {
        super(parent);
    }

    @Override
    protected final BaseFlow createHandler() {
        return new SdkMapSummaryPage(BaseApplication.getInstance(), AppContext.getInstance().getScreen());
    }
}
