/*
 * Last step of PageSwapTask: flushes the browser's pending commands, then resumes the current
 * page, in that order.
 */
package com.fenvovel.browsercore.framework;

import com.fenvovel.browsercore.api.ui.Callback;

final class PostSwapTask implements Callback {

    private PageSwapTask task;

    PostSwapTask(PageSwapTask task) {
        this.task = task;
    }

    @Override
    public final void execute() {
        task.browser.flushCommands();
        task.browser.resumeCurrent();
    }
}
