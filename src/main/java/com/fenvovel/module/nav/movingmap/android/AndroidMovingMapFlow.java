/*
 * Gives the moving-map controller its Android pieces. Its two factory overrides hand the base
 * controller a TrafficAlertScreen as the handler and an AndroidMovingMapState as the state, each
 * built from application-wide singletons. afterAction only defers to the superclass.
 */
package com.fenvovel.module.nav.movingmap.android;

import com.fenvovel.app.AppContext;
import com.fenvovel.app.BaseApplication;
import com.fenvovel.app.ItemCache;
import com.fenvovel.app.ThreadRegistry;
import com.fenvovel.flow.BaseFlow;
import com.fenvovel.flow.FlowNode;
import com.fenvovel.flow.FlowState;
import com.fenvovel.module.nav.movingmap.MovingMapAlertScreen;
import com.fenvovel.module.nav.movingmap.MovingMapController;

public final class AndroidMovingMapFlow extends MovingMapController
{
   private MovingMapAlertScreen alertScreen;

   @Override
   protected final BaseFlow createHandler()
   {
      // The screen is kept in alertScreen as well as returned, so the field holds the handler from
      // the most recent createHandler call.
      this.alertScreen = new TrafficAlertScreen(BaseApplication.getInstance(), AppContext.getInstance().getScreen(),
                                                AppContext.getInstance().getNavScreenFactory());

      return this.alertScreen;
   }

   @Override
   public final void afterAction(int action, int result)
   {
      super.afterAction(action, result);
   }

   public AndroidMovingMapFlow(FlowNode parentNode)
   {
      super(parentNode);
   }

   @Override
   protected final FlowState createState()
   {
      // Each call builds a new state from item 0 of the item cache, thread 1 of the registry and
      // the application's navigation controller.
      return new AndroidMovingMapState(BaseApplication.getInstance(), ItemCache.getInstance().getItem(0),
                                       ThreadRegistry.getThread(1),
                                       BaseApplication.getInstance().getNavigationController());
   }
}
