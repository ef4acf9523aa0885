/*
 * Runs the edit-favorite dialog as a table-driven state machine. FavoriteEditor supplies the
 * state, FavoriteEditPage the screen, and the transitions table drives both. The events 206001,
 * 206002, 106001 to 106004 and 2 that FavoriteEditor schedules all appear as event values in the
 * table. afterAction reports the outcome to the parent with request 200009 and an AttributeMap
 * that carries KEY_CREATED.
 */
package com.fenvovel.module.address.editFav;

import com.fenvovel.app.AppContext;
import com.fenvovel.app.BaseApplication;
import com.fenvovel.flow.AttributeMap;
import com.fenvovel.flow.BaseFlow;
import com.fenvovel.flow.FlowNode;
import com.fenvovel.flow.FlowState;
import com.fenvovel.flow.TransitionTable;
import com.fenvovel.module.ac.favandrecent.FavAndRecentKeys;
import com.fenvovel.module.flow.ModuleFlow;

public class EditFavoriteFlow extends ModuleFlow implements EditFavoriteListener {
    // rows: current state, event, next state, action (-1 for none)
    private final static int[][] transitions = {
            {5, 200001, -2147477647, 1},
            {-2147477647, 206001, 6002, -1},
            {-2147477647, 206002, 6003, 2},
            {6002, 5101, -2147477644, 3},
            {1, 106001, -2147477643, -1},
            {-2147477643, 3, -2147477642, -1},
            {-2147477643, 2, -2147477642, -1},
            {1, 106002, -2147477641, -1},
            {-2147477641, 2, 2, -1},
            {-2147477641, 3, 2, -1},
            {6002, 5102, -2147477640, -1},
            {6002, 5103, 6009, -1},
            {6009, 5104, 6003, -1},
            {6009, 1, 2, -1},
            {6003, 1, 6003, 4},
            {6002, 2, -2147477642, -1},
            {6002, 3, -2147477642, -1},
            {6003, 2, -2147477638, 5},
            {6003, 3, -2147477638, 5},
            {1, 200004, -2147477647, 6},
            {-2147477638, 106003, 6009, -1},
            {-2147477638, 106004, -2147477642, -1},
            {6009, 2, 2, -1},
            {6009, 3, 2, -1},
    };

    public EditFavoriteFlow(FlowNode parent) {
        super(parent);
    }

    @Override
    protected final void afterAction(int state, int action) {

        // Only the values -2147477642 and -2147477640 produce a request to the parent. Any other
        // value does nothing here.
        switch (action) {

            case -2147477642: {
                boolean created = flowState.isSet(KEY_CREATED);
                AttributeMap parameter = new AttributeMap();
                // The success message and the refresh flag are added only when KEY_CREATED is set
                // and the previous state was -2147477643, the state entered after event 106001.
                // Leaving through 6002 with event 2 or 3 forwards the address without them.
                if (created && state == -2147477643) {
                    parameter.put(KEY_STATUS_MESSAGE, "Create Success");
                    parameter.putBoolean(FavAndRecentKeys.refreshFlag, true);
                }

                // The address and whether a page started the edit (the parent then returns to the
                // page) are forwarded on every exit through this state.
                parameter.put(KEY_ADDRESS, flowState.get(KEY_ADDRESS));
                parameter.putBoolean(KEY_CREATED, created);
                parent.pushRequest(200009, parameter);
            }
            break;

            // The table reaches this value from 6002 on event 5102. KEY_CREATED is reported as
            // true whatever the flow state holds, and no address is forwarded.
            case -2147477640:
                AttributeMap parameter = new AttributeMap();
                parameter.putBoolean(KEY_CREATED, true);
                parameter.put(KEY_STATUS_MESSAGE, "Select Address");
                parent.pushRequest(200009, parameter);
                break;

        }
    }

    @Override
    protected final FlowState createState() {
        return new FavoriteEditor(BaseApplication.getInstance());
    }

    @Override
    protected BaseFlow createHandler() {
        return new FavoriteEditPage(BaseApplication.getInstance(), AppContext.getInstance().getScreen());
    }

    @Override
    protected final TransitionTable createSequence() {
        return new TransitionTable(eventRuleTable, transitions);
    }

}
