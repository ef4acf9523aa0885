/*
 * Callback that, when run, delegates to the owning BrowserCore's exitToHome(); it holds no other
 * state.
 */
package com.fenvovel.browsercore.framework;

import com.fenvovel.browsercore.api.ui.Callback;

public class SuspendTask implements Callback {
    private BrowserCore owner;

    SuspendTask() { }

    SuspendTask(BrowserCore owner) {
        this.owner = owner;
    }

    @Override
    public final void execute() {
        owner.exitToHome();
    }
}
