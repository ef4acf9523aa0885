/*
 * Android variant of the route-confirm flow. Its only change is the handler it builds, an
 * AndroidRouteConfirmFlags page.
 */
package com.fenvovel.module.nav.routeconfirm.android;

import com.fenvovel.app.AppContext;
import com.fenvovel.app.BaseApplication;
import com.fenvovel.flow.BaseFlow;
import com.fenvovel.flow.FlowNode;
import com.fenvovel.module.nav.routeconfirm.RouteConfirmFlow;

/**
 * Android binding for RouteConfirmFlow.
 */
public final class AndroidRouteConfirm extends RouteConfirmFlow {
    /**
     * Constructs AndroidRouteConfirm.
     * @param par parent
     */
    public AndroidRouteConfirm(final FlowNode par) {
        super(par);
    }

    /** {@inheritDoc} */
    @Override
    protected final BaseFlow createHandler() {
        // The page gets the application instance as its audio host and the screen toolkit held by
        // the AppContext singleton.
        return new AndroidRouteConfirmFlags(BaseApplication.getInstance(), AppContext.getInstance().getScreen());
    }
}
