/*
 * Supplies the edit-favorite flow with its Android screen: createHandler builds an
 * AndroidEditFavPage from the shared application instance and the application context's current
 * screen.
 */
package com.fenvovel.module.ac.editFav.android;

import com.fenvovel.app.AppContext;
import com.fenvovel.app.BaseApplication;
import com.fenvovel.flow.BaseFlow;
import com.fenvovel.flow.FlowNode;
import com.fenvovel.module.address.editFav.EditFavoriteFlow;

public final class AndroidEditFavFlow extends EditFavoriteFlow{

    public AndroidEditFavFlow(FlowNode parent) {
        super(parent);
    }

    @Override
    protected final BaseFlow createHandler()
    {
        return new AndroidEditFavPage(BaseApplication.getInstance(), AppContext.getInstance().getScreen());
    }    
}
