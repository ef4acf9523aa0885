/*
 * Connects the diagnostic screen to the diagnostic task through a transition table. createHandler
 * supplies the DiagnosticScreen, createState hands back the shared DiagnosticTask after emptying
 * it, and afterAction leaves for the browser. In the table, entry event 200001 leads to the
 * message box and event 138002 leads from it to the page. From the page, 138003, 37101 and 37102
 * lead to the satellite dialog, back to the message box, or to the prefetch dialog; events 2 and 3
 * from both dialogs lead to 2.
 */
package com.fenvovel.module.shareandmore.diagnostic;

import com.fenvovel.app.AppContext;
import com.fenvovel.app.BaseApplication;
import com.fenvovel.flow.BaseFlow;
import com.fenvovel.flow.FlowNode;
import com.fenvovel.flow.FlowState;
import com.fenvovel.flow.TransitionTable;
import com.fenvovel.module.ModuleFactory;
import com.fenvovel.module.flow.ModuleFlow;

public final class DiagnosticScreenFlow
extends ModuleFlow
implements DiagnosticKeys
{

    public DiagnosticScreenFlow(FlowNode parent)
    {
        super(parent);
    }

    @Override
    protected final BaseFlow createHandler()
    {
        return new DiagnosticScreen(BaseApplication.getInstance(), 
                                    AppContext.getInstance().getScreen());
    }

    @Override
    protected final void afterAction(int page, int id)
    {
        // Only id 5 ends this flow; suspend runs before the browser receives event 200003.
        if (id == 5)
        {
            suspend();
            ModuleFactory.getInstance().getBrowser().pushRequest(200003, null);
        }
    }

    @Override
    protected final FlowState createState()
    {
        // The task is a singleton shared with earlier runs, so it is cleared and loses all
        // listeners before each new flow uses it.
        FlowState state = DiagnosticTask.getInstance(BaseApplication.getInstance());
        state.clear();
        state.listeners.removeAllElements();
        return state;
    }

    @Override
    protected final TransitionTable createSequence()
    {
        // Each row holds two view ids around an event, then a number. The numbers 1 to 4 match the
        // cases of DiagnosticTask.handleAction; for example, the 138002 row carries 1, the action
        // that gathers the items.
        int[][] transferTable =
            {
                { 5,                                200001,                -2147445645,  2 },

                { -2147445645,                      138002,                38001,        1 },

                { 38001,                            138003,                -2147445644,  -1 },

                { 38001,                            37101,                 -2147445645,  3 },

                { 38001,                            37102,                 -2147445643,  4 },

                { -2147445645,                      2,                     2,            -1 },

                { -2147445645,                      3,                     2,            -1 },

                { -2147445644,                      2,                     2,            -1 },

                { -2147445644,                      3,                     2,            -1 }
            };
        return new TransitionTable(eventRuleTable, transferTable);
    }
}
