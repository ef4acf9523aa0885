/*
 * Root view contract: full invalidation, view width and height, and an enabled flag.
 */
package com.fenvovel.sdk.framework.map;

public interface Renderable {
    void invalidateAll();
    int getViewWidth();
    int getViewHeight();
    boolean isEnabled();
}
