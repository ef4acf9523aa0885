package com.fenvovel.module.nav.movingmap;

import com.fenvovel.flow.FlowNode;

/**
 * Run on the UI thread when a route arrives for a flow that was waiting on the moving map: the
 * flow and each parent up to (not including) the moving map flow get code 100107, as
 * MovingMapModel does for the flows it posts itself. Then the model, which waits on this task for
 * at most 2 seconds, is woken.
 */
final class RouteFlowDisplayTask implements Runnable
{
    private final FlowNode flow;

    /** The model is the one that waits on this task; the task itself only needs the flow. */
    RouteFlowDisplayTask(MovingMapModel model, FlowNode flow)
    {
        this.flow = flow;
    }

    public final void run()
    {
        FlowNode node = flow;
        node.scheduleCode(100107);
        while (node.getParent() != null && !(node.getParent() instanceof MovingMapController)) {
            node = node.getParent();
            node.scheduleCode(100107);
        }
        synchronized (this) {
            notifyAll();
        }
    }
}
