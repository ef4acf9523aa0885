/*
 * Wires the commute-alert module into the flow framework, with CommuteAlertState as the state,
 * CommuteAlertPage as the UI handler and a transition table built from the inherited
 * eventRuleTable plus the rows below. afterAction reacts to two states. On 5 it disables the
 * keyguard and opens the screen with no argument. On -2147447644 it disables the keyguard and asks
 * a traffic flow from the module factory to transition, passing this flow's state.
 */
package com.fenvovel.module.commutealert;

import com.fenvovel.app.AppContext;
import com.fenvovel.app.BaseApplication;
import com.fenvovel.flow.BaseFlow;
import com.fenvovel.flow.FlowNode;
import com.fenvovel.flow.FlowState;
import com.fenvovel.flow.TransitionTable;
import com.fenvovel.module.ModuleFactory;
import com.fenvovel.module.flow.ModuleFlow;

public class CommuteAlertFlow extends ModuleFlow implements CommuteAlertKeys
{
    @Override
    protected final FlowState createState()
    {
        return new CommuteAlertState(BaseApplication.getInstance());
    }
    
    /**
     * Rows of four ints. 136001, 136002 and 136003 are the states CommuteAlertState schedules,
     * 36002 is the view id CommuteAlertPage builds, 35101 and 35102 are its button ids, and
     * -2147447645 is the id its findCachedView handles.
     */
    private static final int[][] transitions=
    {
        {5, 200001, -2147447647, 1},
        {-2147447647, 136001, 5, -1},
        
        {-2147447647, 136002, 36002, -1},
        {1, 2, 2, -1},
        {36002, 35102, 5, 2},
        {36002, 35101, -2147447645, 3},
        {-2147447645, 136003, -2147447644, -1},
    };

    public CommuteAlertFlow(FlowNode parent)
    {
        super(parent);
    }
    
    @Override
    protected BaseFlow createHandler()
    {
        BaseApplication app = BaseApplication.getInstance();
        return new CommuteAlertPage(app, AppContext.getInstance().getScreen());
    }
    
    @Override
    protected final TransitionTable createSequence()
    {
        return new TransitionTable(eventRuleTable, transitions);
    }

    @Override
    protected final void afterAction(int action,int currentState)
    {
        switch (currentState)
        {
            case 5:
            {
                BaseApplication app = BaseApplication.getInstance();
                app.getHandsetInfo().disableKeyguard();
                openScreen(null);
                break;
            }
            case -2147447644:
                BaseApplication.getInstance().getHandsetInfo().disableKeyguard();
                ModuleFactory.getInstance().createTraffic(this, null).requestTransition(
                        217041, flowState);
                break;
            default:
                break;
        }
    }
}
