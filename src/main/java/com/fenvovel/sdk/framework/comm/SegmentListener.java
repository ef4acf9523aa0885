/*
 * Callback that receives a segment change as four ints and a flags value.
 */
package com.fenvovel.sdk.framework.comm;

public interface SegmentListener {
    void onSegmentChanged(int i, int j, int k, int l, int flags);
}
