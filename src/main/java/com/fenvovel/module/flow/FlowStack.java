package com.fenvovel.module.flow;

import com.fenvovel.flow.FlowNode;

import java.util.Vector;

/**
 * Lazily created singleton that holds a vector of flow nodes guarded by lock. ModuleFlow writes
 * flows directly under the same lock. The reads below return null or 0 until that vector exists.
 */
public final class FlowStack {

    private static FlowStack instance;

    Vector flows;

    Object lock = new Object();

    private FlowStack() {
    }

    public static FlowStack getInstance() {
        if (instance == null)
            instance = new FlowStack();
        return instance;
    }

    public final FlowNode getFlow(int index) {
        FlowNode f = null;
        synchronized (lock) {
            // An index at or past the end gives null instead of an exception.
            if (flows != null && index < flows.size())
                f = (FlowNode)flows.elementAt(index);
        }
        return f;
    }

    public final int size() {
        int f = 0;
        synchronized (lock) {
            f = flows == null ? 0 : flows.size();
        }
        return f;
    }
}
