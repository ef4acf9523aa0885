/*
 * Queued by AdAwareLoadTask; when it runs, it flushes the browser's pending commands through that
 * task's browser reference.
 */
package com.fenvovel.browsercore.framework;

import com.fenvovel.browsercore.api.ui.Callback;

final class AdRefreshTask implements Callback {

    private AdAwareLoadTask task;

    AdRefreshTask(AdAwareLoadTask task) {
        this.task = task;
    }

    @Override
    public final void execute() {
        task.browser.flushCommands();
    }
}
