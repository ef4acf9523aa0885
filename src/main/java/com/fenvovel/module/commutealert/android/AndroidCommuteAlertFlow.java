/*
 * Ties the commute alert flow to its Android page: createHandler builds a CommuteAlertScreen from
 * the application instance and the screen held by AppContext.
 */
package com.fenvovel.module.commutealert.android;

import com.fenvovel.app.AppContext;
import com.fenvovel.app.BaseApplication;
import com.fenvovel.flow.BaseFlow;
import com.fenvovel.flow.FlowNode;
import com.fenvovel.module.commutealert.CommuteAlertFlow;

public final class AndroidCommuteAlertFlow extends CommuteAlertFlow {
   public AndroidCommuteAlertFlow(FlowNode parent) {
      super(parent);
   }

   @Override
   protected final BaseFlow createHandler() {
      return new CommuteAlertScreen(BaseApplication.getInstance(), AppContext.getInstance().getScreen());
   }
}
