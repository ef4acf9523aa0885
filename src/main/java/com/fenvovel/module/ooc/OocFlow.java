/*
 * Drives a stop-selection flow: OocPage draws each state, OocLocationHandler runs the action codes
 * in the table's fourth column, and both share the flow's attribute map. Entering from state 5 on
 * event 200001 runs action 1001, which stores up to two stop Addresses and answers 134001 or
 * 134002 to reach list 34004. Picking a stop (33102) runs GPS action 1004, while the hint row
 * (33103) goes to -2147449642. afterAction then reacts to the states it lands in, either starting
 * navigation or handing the outcome to a ResultListener.
 */
package com.fenvovel.module.ooc;

import com.fenvovel.app.AppContext;
import com.fenvovel.app.BaseApplication;
import com.fenvovel.browser.localservice.ResultListener;
import com.fenvovel.flow.AttributeMap;
import com.fenvovel.flow.BaseFlow;
import com.fenvovel.flow.FlowNode;
import com.fenvovel.flow.FlowState;
import com.fenvovel.flow.TransitionTable;
import com.fenvovel.framework.address.Address;
import com.fenvovel.module.ModuleFactory;
import com.fenvovel.module.flow.ModuleFlow;
import com.fenvovel.module.nav.NavigationKeys;

public final class OocFlow extends ModuleFlow implements OocKeys {
	
	/**
	 * Listener read from flowState under KEY_RESULT_LISTENER; held in a field so the trip-end
	 * state can answer it without another lookup.
	 */
	private ResultListener localService;

    public OocFlow(FlowNode node) {
        super(node);
    }

    @Override
    protected final BaseFlow createHandler() {
    	AppContext appContext = AppContext.getInstance();
        return new OocPage(BaseApplication.getInstance(), appContext.getScreen()) ;
    }

    @Override
    protected final FlowState createState() {
        return new OocLocationHandler(BaseApplication.getInstance());
    }

    /**
     * Combines the inherited eventRuleTable with the rows below; events posted by the controller
     * (134001 to 134003) and codes returned by OocPage.checkEvent (33102, 33103) are matched
     * against these rows.
     */
    @Override
    protected final TransitionTable createSequence() {
        return new TransitionTable(eventRuleTable, transitions);
    }

    // each row: current state, event, next state, controller action (-1 for none)
    private int[][] transitions = {

                {5, 200001, -2147449643, 1001},
                {-2147449643, 134001, 34004, -1},
                {-2147449643, 134002, 34004, -1},
                {-2147449645, 3, 2, 1005},
                {-2147449645, 134001, -2147449640, -1},
                {-2147449645, 134002, -2147449641, -1},
                {1, 134003, -2147449639, -1},
                {-2147449639, 1, -2147449642, -1},
                {-2147449639, 3, -2147449642, -1},
                {-2147449640, 1, 2, -1},
                {-2147449640, 3, 2, -1},
                {34004, 33102, -2147449645, 1004},
                {34004, 33103, -2147449642, -1},
                {1, 2, -2147449642, -1},
                {1, 200012, -2147449637, -1},
            };

    /**
     * Called with the state just entered; only three states have work here.
     */
    @Override
    protected final void afterAction(int oldState, int newState) {
    	switch(newState) {
    	case -2147449642:
            	// The listener is fetched once and cached; later visits reuse it even if
            	// KEY_RESULT_LISTENER changes.
            	if (localService == null) {
            		localService = (ResultListener) flowState.get(KEY_RESULT_LISTENER);
            	}
            	if (localService != null){
        				suspend();
        				localService.onResult(null);
            	}
            break;
    	case -2147449641:
        {
            	// Replaces the cached listener unconditionally, unlike the case above.
            	localService = (ResultListener) flowState.get(KEY_RESULT_LISTENER);
      	   		AttributeMap args = new AttributeMap();

            // Precondition: addressKey holds the Address that OocPage.checkEvent stored when a
            // stop row was picked; a null one throws on the next line.
            Address address = (Address)flowState.get(addressKey);
            args.put(NavigationKeys.stopKey, address.getStop());          
            args.putBoolean(NavigationKeys.lastTripKey, true);
            args.putInt(NavigationKeys.tripStateKey, 2);
            ModuleFactory.getInstance();
            ModuleFactory.createNav(this).requestTransition(200001, args);

            break;
        }
	  // The trip is over: suspends this flow and hands "Back" to the page that started it (the
	  // listener read as the trip started), as the list's Back does.
	  case -2147449637:
            // Calls the listener without a null test, so it relies on an earlier visit to
            // -2147449641 or -2147449642 having set localService.
            suspend();
            localService.onResult(null);
            
            break;
    
        default:
            break;
    	}
    	
    }

}
