package com.fenvovel.module.entry.secretkey;

import com.fenvovel.app.ActionTask;
import com.fenvovel.app.AppContext;
import com.fenvovel.app.BaseApplication;
import com.fenvovel.app.ThreadRegistry;
import com.fenvovel.flow.BaseFlow;
import com.fenvovel.flow.FlowNode;
import com.fenvovel.flow.FlowState;
import com.fenvovel.flow.TransitionTable;
import com.fenvovel.module.flow.FlowConstants;
import com.fenvovel.module.flow.ModuleFlow;

/**
 * The hidden secret-functions menu (37001) and its screens, opened by the triple tap on the entry
 * screens. Each main-list row raises the id of the screen it opens; 1 and 3 go back to the list,
 * and 3 on the list leaves the flow.
 */
public class SecretKeyFlow extends ModuleFlow {
    private static final int[][] TRANSITIONS = new int[][] {
        {5, 200001, 37001, 1},
        {37001, 3, 5, -1},
        {37001, 37002, 37002, -1}, {37001, 37003, 37003, -1}, {37001, 37004, 37004, -1},
        {37001, 37005, 37005, 2}, {37001, 37007, 37007, -1}, {37001, 37008, 37008, -1},
        {37001, 37010, 37010, -1}, {37001, 37011, 37011, -1}, {37001, 37012, 37012, -1},
        {37008, 36106, 37009, 3}, {37012, 36106, 37013, 4},
        {37002, 1, 37001, -1}, {37002, 3, 37001, -1}, {37003, 1, 37001, -1}, {37003, 3, 37001, -1},
        {37004, 1, 37001, -1}, {37004, 3, 37001, -1}, {37005, 1, 37001, -1}, {37005, 3, 37001, -1},
        {37007, 1, 37001, -1}, {37007, 3, 37001, -1}, {37008, 3, 37001, -1}, {37009, 3, 37001, -1},
        {37010, 1, 37001, -1}, {37010, 3, 37001, -1}, {37011, 1, 37001, -1}, {37011, 3, 37001, -1},
        {37012, 3, 37001, -1}, {37013, 3, 37001, -1}
    };

    public SecretKeyFlow(FlowNode parent) {
        super(parent);
    }

    @Override
    protected BaseFlow createHandler() {
        return new SecretFunctionsScreen(BaseApplication.getInstance(), AppContext.getInstance().getScreen());
    }

    @Override
    protected FlowState createState() {
        return new SecretKeyState(BaseApplication.getInstance());
    }

    @Override
    protected TransitionTable createSequence() {
        return new TransitionTable(FlowConstants.eventRuleTable, TRANSITIONS);
    }

    @Override
    protected final void afterAction(int srcState, int state) {
        // Leaving the menu returns to the start: a start-up that the gesture on the splash broke off
        // (StartupFlow action 7) starts again as the app's first start runs it, with the settings made here.
        if (state == 5 && BaseApplication.getInstance().startupInterrupted) {
            BaseApplication.getInstance().setEnabled(true);
            ThreadRegistry.getThread(8).addJob(new ActionTask(1));
        }
    }
}
