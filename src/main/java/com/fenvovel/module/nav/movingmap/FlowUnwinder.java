package com.fenvovel.module.nav.movingmap;

import com.fenvovel.flow.FlowNode;
import com.fenvovel.framework.audio.AudioListener;
import com.fenvovel.framework.ui.android.Callback;
import com.fenvovel.module.audio.AudioSyncManager;

/**
 * Callback used to on the ui thread to cleanup a flow in an unstable state.
 */
final class FlowUnwinder implements Callback {
    /**
     * Flow from which the unwinding starts.
     */
    private FlowNode currentFlow;

    // Constructor
    FlowUnwinder(MovingMapModel state, FlowNode currentFlow) {
        this.currentFlow = currentFlow;
    }

    @Override
    public final void execute() {
        // Holding this monitor makes notifyAll legal, and the finally block wakes waiters even if
        // a command throws.
        synchronized (this) {
            try {

                // The starting flow always receives the command, even when its parent is a
                // MovingMapController.
                currentFlow.handleCommand(100107);

                // Walks up the hierarchy, passing the same command to each
                // parent until a MovingMapController is the parent.
                while (currentFlow.getParent() != null &&
                      (!(currentFlow.getParent() instanceof MovingMapController))) {
                    // The field itself advances, so a later execute starts from where this walk
                    // stopped. With no MovingMapController ancestor, the walk ends at the root.
                    currentFlow = currentFlow.getParent();
                    currentFlow.handleCommand(100107);

                }

                // Clears the audio listener
                AudioSyncManager.getInstance().setListener((AudioListener)null);
            } finally {
                // Wake any thread waiting on this callback
                notifyAll();
            }
        }
    }
}
