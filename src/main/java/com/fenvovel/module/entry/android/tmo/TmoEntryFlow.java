/*
 * Supplies the two parts that the base AndroidEntryModule asks for: a TmoEntryView, built on the
 * application and the app context's screen, as the handler, and a TmoSyncFlow, built on the
 * application and registry thread 8, as the state.
 */
package com.fenvovel.module.entry.android.tmo;

import com.fenvovel.app.AppContext;
import com.fenvovel.app.BaseApplication;
import com.fenvovel.app.ThreadRegistry;
import com.fenvovel.flow.BaseFlow;
import com.fenvovel.flow.FlowNode;
import com.fenvovel.flow.FlowState;
import com.fenvovel.module.entry.android.AndroidEntryModule;

public final class TmoEntryFlow extends AndroidEntryModule
{
  public TmoEntryFlow(FlowNode parent)
  {
    super(parent);
  }
  
  @Override
  protected final BaseFlow createHandler()
  {
    BaseApplication app = BaseApplication.getInstance();
    return new TmoEntryView(app, AppContext.getInstance().getScreen());
  }
  
  @Override
  protected final FlowState createState()
  {
    BaseApplication app = BaseApplication.getInstance();
    return new TmoSyncFlow(app, ThreadRegistry.getThread(8));
  }
}
