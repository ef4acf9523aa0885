/*
 * Doubly linked stack node for TransitionTable; new nodes start in state 5.
 */
package com.fenvovel.flow;

final class StateNode {
    int state = 5;
    StateNode parent;
    StateNode child;
}
