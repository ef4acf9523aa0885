/*
 * Refreshable whose no-argument constructor delegates to a private one that ignores its byte
 * argument, keeping instances stateless.
 */
package com.fenvovel.map60;

import com.fenvovel.framework.map.Refreshable;

/**
 * Refreshable that does nothing.
 */
public final class NoopRenderListener implements Refreshable {
    NoopRenderListener() {
        this((byte) 0);
    }

    private NoopRenderListener(byte unused) {
    }

    @Override
    public final void refresh() {
    }
}
