/*
 * Wires the refer/share flow together: ReferShareAction holds the state and runs actions,
 * ReferShareScreen builds the views, and the transition table maps a state and event to the next
 * state plus an action number. After each transition, afterAction opens the phone-book pick or
 * hands a labelled result to the browser through setPending.
 */
package com.fenvovel.module.shareandmore.refershare;

import com.fenvovel.app.AppContext;
import com.fenvovel.app.BaseApplication;
import com.fenvovel.flow.AttributeMap;
import com.fenvovel.flow.BaseFlow;
import com.fenvovel.flow.FlowNode;
import com.fenvovel.flow.FlowState;
import com.fenvovel.flow.TransitionTable;
import com.fenvovel.module.ModuleFactory;
import com.fenvovel.module.browser.BrowserConstants;
import com.fenvovel.module.flow.ModuleFlow;

public class ReferShareFlow extends ModuleFlow implements ReferShareKeys
{

	public ReferShareFlow(FlowNode parent)
	{
		super(parent);
	}

	@Override
	protected BaseFlow createHandler()
	{
		return new ReferShareScreen(BaseApplication.getInstance(), AppContext.getInstance().getScreen());
	}
	
	
	// transition rules of this flow
	// CHECKSTYLE:OFF
	private static final int[][]transitions = {
		{5,		232001,	-2147451647,	1	},
		{1,		132001,	32002,		5	},
		{32002,		132004,	-2147451641,	-1	},
		{32002,		31101,	-2147451645,	2	},
		{-2147451645,	132002,	-2147451644,	-1	},
		{-2147451645,	132003,	32005,		-1	},
		{32005,		31102,	-2147451641,	-1	},
		{32005,		1,	-2147451642,	1	},
		{32005,		31105,	32005,		3	},
		{32002,		31103,	-2147451640,	-1	},
		{32002,		31104,	-2147451639,	4	},
		{1,		200020,	-2147451642,	1	},
		{32002,		2,	-2147451638,	-1	},
		{32002,		3,	-2147451638,	-1	},
	};
	// CHECKSTYLE:ON	

	@Override
	protected final void afterAction(int nextScreen, int command)
	{
		AttributeMap out;
		switch (command)
		{
			// Reached when the chooser yields zero, so the native phone-book pick opens.
			case -2147451644:
			{
				ModuleFactory.getInstance().createNativeContact(this).requestTransition(204001, null);
				break;
			}

			case -2147451639:
			{
				// The table row for event 31104 carries 4, the handleAction case that sets
				// shareFlagKey, so the ticked contacts reach the browser with an empty label.
				if (flowState.isSet(shareFlagKey))
				{
					out = new AttributeMap();
					out.put(BrowserConstants.contactListKey, flowState.get(contactListKey));
					out.put(BrowserConstants.labelKey, "");
					setPending(200020, out);
				}
				break;
			}
			case -2147451638:
			{
				// Events 2 and 3 on the contact list end here, returning to the browser with the
				// label Back and no contact list.
				out = new AttributeMap();
				out.put(BrowserConstants.labelKey, "Back");
				setPending(200020, out);
				break;
			}
			default:
				break;
		}
	}

	@Override
	protected final FlowState createState()
	{
		return new ReferShareAction(BaseApplication.getInstance());
	}
	
	@Override
	protected final TransitionTable createSequence()
	{
	    return new TransitionTable(eventRuleTable, transitions);
	}
}
