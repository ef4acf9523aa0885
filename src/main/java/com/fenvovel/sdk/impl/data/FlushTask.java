/*
 * Background job queued by TileCache.clear() and setEnabled() to do their disk work on the thread
 * manager's thread. run() first writes a pending snapshot and then reloads persisted entries, each
 * only if its flag is set.
 */
package com.fenvovel.sdk.impl.data;

import com.fenvovel.framework.thread.Task;

final class FlushTask implements Task {
    private final TileCache tileCache;

    FlushTask(TileCache tileCache) {
        this.tileCache = tileCache;
    }

    @Override // com.fenvovel.framework.thread.Task
    public final void stop() {
    }

    @Override // com.fenvovel.framework.thread.Task
    public final boolean isRunning() {
        return false;
    }

    @Override // com.fenvovel.framework.thread.Task
    public final void run(int elapsed) {
        if (this.tileCache.savePending) {
            // Each flag is reset before its work, so a request made meanwhile sets it again and is
            // handled by a later pass.
            this.tileCache.savePending = false;
            this.tileCache.persist();
        }
        if (this.tileCache.dirty) {
            this.tileCache.dirty = false;
            this.tileCache.loadPersisted(this.tileCache.clearOnLoad);
        }
    }

    @Override // com.fenvovel.framework.thread.Task
    public final boolean isStopped() {
        return false;
    }
}
