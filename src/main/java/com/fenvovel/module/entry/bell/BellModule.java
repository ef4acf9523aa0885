/*
 * Wires the Bell entry module. BellScreen provides the popups, BellActionHandler performs the
 * actions on thread slot 8, and the table below, joined with the inherited eventRuleTable, drives
 * the moves.
 */
package com.fenvovel.module.entry.bell;

import com.fenvovel.app.AppContext;
import com.fenvovel.app.BaseApplication;
import com.fenvovel.app.ThreadRegistry;
import com.fenvovel.flow.BaseFlow;
import com.fenvovel.flow.FlowNode;
import com.fenvovel.flow.FlowState;
import com.fenvovel.flow.TransitionTable;
import com.fenvovel.module.entry.android.AndroidEntryModule;

/**
 * Example trace: in state 1, event 111014 moves to -2147472626, where the BellScreen menu offers
 * events 1 and 10102. Event 1 moves to -2147472627 and runs action 19, the carrier login in
 * BellActionHandler, while 10102 returns to state 5. Event 111015 from ensureStartup takes state 1
 * to the same -2147472627 with action 19.
 */
public final class BellModule extends AndroidEntryModule {

    // rows: {state, event, next state, action}
    private static final int[][] transitions =
        {
            {5, 200001, -2147472647, 1},
            {1, 111001, -2147472646, 2},
            {1, 111002, -2147472645, -1},
            {1, 111005, -2147472638, -1},
            {1, 111003, -2147472644, -1},
            {1, 111008, 11014, -1},
            {1, 111010, 11017, 16},
            {1, 111015, -2147472627, 19},
            {1, 111014, -2147472626, -1},
            {-2147472626, 1, -2147472627, 19},
            {-2147472626, 10102, 5, -1},
            {11017, 10105, 11017, 13},
            {11017, 10106, 11017, 14},
            {11017, 111011, -2147472630, -1},
            {11017, 10102, -2147472633, -1},
            {11014, 10103, 11014, 11},
            {11014, 111009, -2147472632, -1},
            {11014, 10102, -2147472633, -1},
            {-2147472633, 1, 5, -1},
            {11014, 10104, 11014, 10},
            {11014, 10101, -2147472640, -1},
            {-2147472646, 3, 5, 7},
            {-2147472646, 10101, -2147472640, 7},
            {-2147472646, 111011, -2147472630, -1},
            {-2147472645, 1, -2147472639, 5},
            {-2147472645, 2, 5, -1},
            {-2147472638, 1, -2147472639, 5},
            {-2147472638, 2, 5, -1},
            {1, 211001, -2147472642, 3},
            {-2147472642, 111006, -2147472636, 9},
            {-2147472636, 111007, -2147472642, -1},
            {1, 111004, -2147472643, -1},
            {-2147472642, 3, -2147472628, 17},
            {-2147472636, 3, -2147472628, 17},
            {-2147472628, 111013, -2147472629, 15},
            {1, 15, -2147472635, -1},
            {-2147472642, 111012, -2147472642, -1},
            {-2147472644, 2, 5, -1},
            {-2147483634, 3, 2, 12},
            {-2147483633, 3, 2, 12},
            {1, 211002, -2147472642, 18},
        };

    public BellModule(FlowNode parent)
    {
        super(parent);
    }

    /**
     * The screen comes from the shared AppContext.
     */
    @Override
    protected final BaseFlow createHandler()
    {
        return new BellScreen(BaseApplication.getInstance(), AppContext.getInstance().getScreen());
    }

    @Override
    protected final FlowState createState()
    {
        return new BellActionHandler(BaseApplication.getInstance(),
                ThreadRegistry.getThread(8));
    }

    /**
     * Combines the inherited eventRuleTable with the rows above.
     */
    @Override
    protected final TransitionTable createSequence()
    {
        return new TransitionTable(eventRuleTable, transitions);
    }
}
