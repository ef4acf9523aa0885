/*
 * Second step of the ScheduleTask chain: resumes the current page through the browser held by the
 * scheduling task.
 */
package com.fenvovel.browsercore.framework;

import com.fenvovel.browsercore.api.ui.Callback;

final class DeferredFinishTask implements Callback {

    private ScheduleTask task;

    DeferredFinishTask(ScheduleTask task) {
        this.task = task;
    }

    @Override
    public final void execute() {
        // resume the browser
        task.browser.resumeCurrent();
    }
}
