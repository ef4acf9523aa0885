/*
 * Runs the feedback module inside the flow framework. createHandler builds the on-screen part, and
 * createState builds a FeedbackSubmitFlow that is bound to the host the service locator returns
 * for the action "Feedback". createSequence combines the inherited event rules with the local
 * table, whose rows read from-state, input, destination and handler; a handler of -1 moves between
 * states with no action, and most other handler ids appear as cases in
 * FeedbackSubmitFlow.handleAction. After a transition, afterAction uses hint 5 to decide where
 * control goes once feedback ends.
 */
package com.fenvovel.module.feedback;

import com.fenvovel.app.AppContext;
import com.fenvovel.app.BaseApplication;
import com.fenvovel.flow.BaseFlow;
import com.fenvovel.flow.FlowNode;
import com.fenvovel.flow.FlowState;
import com.fenvovel.flow.TransitionTable;
import com.fenvovel.module.browser.BrowserModule;
import com.fenvovel.module.flow.ModuleFlow;
import com.fenvovel.module.nav.movingmap.MovingMapController;
import com.fenvovel.module.nav.routesummary.RouteSummaryFlow;

public class FeedbackFlow extends ModuleFlow implements FeedbackListener{

	// From, Input, Destination, Handler
	private static final int[][] transitionTable = new int[][] {
		{5,				200001,		-2147470640,	6	},
		{-2147470640,	113004,		13001,			-1	},
		{-2147470640,	113005,		-2147470639,	-1	},
		{-2147470639,	1,			-2147470638,	-1	},
		{-2147470639,	12104,		13001,			10	},
		{-2147470639,	12105,		13001,			7	},
		{-2147470639,	12106,		13001,			10	},
		{-2147470639,	12107,		13001,			7	},
		{-2147470638,	1,			-2147470636,	8	},
		{-2147470636,	113006,		-2147470637,	-1	},
		{-2147470636,	113004,		13001,			9	},
		{-2147470637,	1,			-2147470638,	-1	},
		{-2147470637,	3,			-2147470638,	-1	},
		{-2147470637,	2,			-2147470638,	-1	},
		{13001,			12101,		13001,			1	},
		{13001,			113001,		-2147470645,	-1	},
		{13001,			113002,		-2147470646,	2	},
		{13001,			12102,		-2147470643,	3	},
		{-2147470643,	113007,		-2147470635,	-1	},
		{-2147470643,	12108,		-2147470643,	4	},
		{-2147470635,	12108,		-2147470635,	4	},
		{-2147470643,	113003,		-2147470644,	-1	},
		{-2147470643,	113002,		-2147470644,	-1	},
		{-2147470635,	113002,		-2147470646,	5	},
		{-2147470646,	113003,		-2147470644,	-1	},
		{-2147470645,	2,			13001,			-1	},
		{-2147470645,	3,			13001,			-1	},
		{1,				100102,		-2147470642,	-1	},
		{1,				100103,		-2147470641,	-1	},
		{1,				2,			2,				-1	},
		{1,				3,			2,				-1	},
		{1,				12109,		5,				-1	},
	};
	public FeedbackFlow(FlowNode parent) {
		super(parent);
	}

	@Override
	protected BaseFlow createHandler() {
		// The screen is built from the application singleton and the screen currently held by
		// AppContext.
		return new FeedbackScreen(BaseApplication.getInstance(), AppContext.getInstance().getScreen());
	}

	@Override
	protected final void afterAction(int destination, int hint) {
		switch(hint)
		{
			// Flags are checked in a fixed priority order: route feedback, trip feedback, show
			// map, then the parent's type; the first match sets at most one pending request and
			// breaks.
			case 5:
				if (flowState.isSet(routeFeedbackKey))
				{
					setPending(200007, null);
					break;
				}
				if(flowState.isSet(tripFeedbackKey))
				{
					setPending(200034, null);
					break;
				}
				if(flowState.isSet(showMapKey))
				{
					// Under a MovingMapController the screen is reopened in place instead of
					// queuing request 217051.
					if(parent instanceof MovingMapController)
					{
						openScreen(null);
					}else
					{
						setPending(217051, null);
					}
					break;
				}
				if(parent instanceof BrowserModule)
				{
					// A browser parent is handled by suspending this flow and pushing request
					// 200003 to the parent rather than setting a pending request here.
					suspend();
					parent.pushRequest(200003, null);
				}
				else if (parent instanceof RouteSummaryFlow)
				{
					// Under a RouteSummaryFlow, 217051 is queued only while navigation is not
					// running; otherwise nothing is pending.
					if(!BaseApplication.getInstance().getNavState().isRunning())
					{
						setPending(217051, null);
					}
				}else if(parent instanceof MovingMapController)
				{
					BaseApplication.getInstance().getNavState();
				}
				break;
		}
	}

	@Override
	protected final FlowState createState() {
		BaseApplication app = BaseApplication.getInstance();
		// The application object is passed as the AudioHost that FeedbackSubmitFlow's constructor
		// takes.
		return new FeedbackSubmitFlow(app,BaseApplication.getInstance().getServiceLocator().createHostByAction("Feedback"));
	}

	@Override
	protected final TransitionTable createSequence() {
		// eventRuleTable is inherited; the local table only adds this module's transitions.
		TransitionTable table = new TransitionTable(eventRuleTable, transitionTable);
		
		return table;
	}

}
