/*
 * Resume point for one TxNode being parsed: step reached, buffer offset, loop counters and nesting
 * depth.
 */
package com.fenvovel.sdk.impl.data;

final class ParseState {
    protected TxNode node;
    protected int position;
    protected int step = 0;
    protected int arrayIndex = 0;
    protected int childIndex = 0;
    protected int depth = 0;
}
