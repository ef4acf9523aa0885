/*
 * Route summary flow for Android. Its handler is an AndroidRouteSummaryPage built from the
 * application and AppContext singletons, and state creation is left to the parent
 * RouteSummaryFlow.
 */
package com.fenvovel.module.nav.routesummary.android;

import com.fenvovel.app.AppContext;
import com.fenvovel.app.BaseApplication;
import com.fenvovel.flow.BaseFlow;
import com.fenvovel.flow.FlowNode;
import com.fenvovel.flow.FlowState;
import com.fenvovel.module.nav.NavigationListener;
import com.fenvovel.module.nav.routesummary.RouteSummaryFlow;

/**
 * Android specific RouteSummary flow implementation.
 */
public final class AndroidRouteSummaryFlow extends RouteSummaryFlow
{
    public AndroidRouteSummaryFlow(FlowNode theParent, NavigationListener navListener)
    {
        super(theParent, navListener);
    }

    @Override
    protected final BaseFlow createHandler()
    {
        // Each call builds a new page and reads the screen, nav screen factory and route factory
        // from AppContext at call time.
        return new AndroidRouteSummaryPage(BaseApplication.getInstance(), AppContext.getInstance().getScreen(),
                AppContext.getInstance().getNavScreenFactory(), AppContext.getInstance().getRouteFactory());
    }

    @Override
    public final FlowState createState()
    {
        return super.createState();
    }
}
