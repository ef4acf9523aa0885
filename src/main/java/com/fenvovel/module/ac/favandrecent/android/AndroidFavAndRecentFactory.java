package com.fenvovel.module.ac.favandrecent.android;

import com.fenvovel.app.AppContext;
import com.fenvovel.app.BaseApplication;
import com.fenvovel.flow.BaseFlow;
import com.fenvovel.flow.FlowNode;
import com.fenvovel.module.ac.favandrecent.FavAndRecentFlow;

/**
 * Android flow for favorites and recents.
 */
public final class AndroidFavAndRecentFactory extends FavAndRecentFlow
{

    /**
     * Constructor.
     *
     * @param parent the parent flow node.
     */
    public AndroidFavAndRecentFactory(FlowNode parent)
    {

        super(parent);

    }

    /**
     * Create a <code>BaseFlow</code> instance as the UI handler of this business
     * flow.
     *
     * @return FavAndRecentScreen instance.
     */
    @Override
    protected final BaseFlow createHandler()
    {

        // A new screen is built on each call, tied to the application instance and the current
        // screen toolkit.
        return new FavAndRecentScreen(BaseApplication.getInstance(), AppContext.getInstance()
                .getScreen());
    }
}
