package com.fenvovel.ui.uilite.android;

import com.fenvovel.framework.thread.Task;
import com.fenvovel.framework.ui.android.Callback;

/**
 * This class is the runtime task for the UI framework that supports
 * cancelling.
 */
final class CancelableTask implements Task {
    private Callback target;
    private boolean cancelled, running;

    /**
     * The entry of the class
     *
     * @param scopeProvider - The factory instance the task is created for
     * @param target        - The callback
     */
    CancelableTask(UiComponentFactory scopeProvider, Callback target) {
        super();
        this.target = target;

        cancelled = false;
        running = false;
    }

    @Override
    public final void stop() {
        // This only marks the task. A run already in progress finishes, and later runs do nothing.
        cancelled = true;
    }

    @Override
    public final boolean isRunning() {
        return running;
    }

    @Override
    public final void run(int priority) {
        // cancelled is never reset, so a stopped task stays stopped.
        if (!cancelled) {
            running = true;
            target.execute();
            running = false;
        }
    }

    @Override
    public final boolean isStopped() {
        return cancelled;
    }
}
