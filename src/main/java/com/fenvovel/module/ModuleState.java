package com.fenvovel.module;

import com.fenvovel.app.BaseApplication;

/**
 * The modules' state as the feedback screen reads it: ready while the app's navigation
 * controller is ready (the same test its other parts make through getNavigationController()).
 */
public final class ModuleState {

    /**
     * Whether navigation is ready, read from the navigation controller when the state is taken.
     */
    public final boolean ready;

    private ModuleState(boolean ready) {
        this.ready = ready;
    }

    /**
     * Takes the current state.
     */
    public static ModuleState getInstance() {
        return new ModuleState(BaseApplication.getInstance().getNavigationController().isReady());
    }
}
