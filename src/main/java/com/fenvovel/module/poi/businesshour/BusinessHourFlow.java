package com.fenvovel.module.poi.businesshour;

import com.fenvovel.module.browser.BrowserConstants;
import com.fenvovel.app.AppContext;
import com.fenvovel.app.BaseApplication;
import com.fenvovel.flow.BaseFlow;
import com.fenvovel.flow.AttributeMap;
import com.fenvovel.flow.FlowNode;
import com.fenvovel.flow.FlowState;
import com.fenvovel.flow.TransitionTable;
import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.module.flow.ModuleFlow;

/**
 * Flow for editing business hours; state 33000 is the editor page.
 */
public final class BusinessHourFlow extends ModuleFlow implements BusinessHourScope {

    public BusinessHourFlow(FlowNode node) {
	      super(node);
    }

    @Override
    protected final BaseFlow createHandler() {
	      AppContext appContext = AppContext.getInstance();
	      return new BusinessHourPage(BaseApplication.getInstance(), appContext.getScreen());
    }

    @Override
    protected final FlowState createState() {
	      return new BusinessHourController(BaseApplication.getInstance());
    }

    @Override
    protected final TransitionTable createSequence() {
	      return new TransitionTable(eventRuleTable, transitions);
    }

    // each row: current state, event, next state, controller action (-1 for none)
    private int transitions[][] = { 
        {
	        5,
	        200001,
	        33000,
	        -1
        },
        {
	        33000,
	        2, 
	        2,
	        -1
        },
        {
	        33000,
	        1, 
	        -2147450647, 
	        -1
        }};

      @Override
      protected final void afterAction(int prev, int next) {
	        switch (next) {
	        // Copies the saved rows into the pending request 201021; BrowserConstants.businessHourKey holds what
	        // BusinessHourPage stored on event type 1 and may be null. Back's pop to 5 answers the page the same
	        // way, with the rows that the page handed in while none were saved.
	        case 5:
	        case -2147450647: {
	            DataBuffer result = (DataBuffer) flowState.get(BrowserConstants.businessHourKey);
	            AttributeMap attr = new AttributeMap();
	            attr.put(resultDataKey, result);
	            setPending(201021, attr);
	            break;
	        }
	        default:
		          break;
	        }
     }
}
