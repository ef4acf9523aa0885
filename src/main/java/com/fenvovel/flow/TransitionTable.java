/*
 * Keeps a stack of states as linked StateNode objects and maps commands to a next state plus an
 * output command. Each row holds four ints: from-state, command, next state and output command.
 * Rows whose from-state is 1 go to returns and match in any state; the rest go to transitions and
 * match only the top state. resolve searches transitions first, then returns, applies the row's
 * next state to the stack and returns its output, or -1 when nothing matches or the stack is
 * empty.
 */
package com.fenvovel.flow;

import java.util.Vector;

public final class TransitionTable {
    int transitions[][];
    int returns[][];

    private StateNode top;

    /**
     * Rows of otherTable come before rows of table, so an otherTable row wins over a table row
     * with the same from-state and command; rows are shared by reference, not copied.
     */
    public TransitionTable(int table[][], int otherTable[][]) {
        Vector finalTable = new Vector();
        for (int i = 0; i < otherTable.length; i++) {
            finalTable.addElement(otherTable[i]);
        }
        for (int i = 0; i < table.length; i++) {
            finalTable.addElement(table[i]);
        }
        int newTable[][] = new int[finalTable.size()][4];
        copyRows(finalTable, newTable);
        build(newTable);
    }

    private static void copyRows(Vector finalTable, int newTable[][]) {
        for (int i = 0; i < finalTable.size(); i++) {
            newTable[i] = (int[]) finalTable.elementAt(i);
        }
    }

    private void build(int table[][]) {
        Vector transitionTable = new Vector();
        Vector returnsTable = new Vector();
        for (int i = 0; i < table.length; i++) {
            if (table[i][0] == 1) {
                returnsTable.addElement(table[i]);
            } else {
                transitionTable.addElement(table[i]);
            }
        }
        transitions = new int[transitionTable.size()][4];
        copyRows(transitionTable, transitions);
        returns = new int[returnsTable.size()][4];
        copyRows(returnsTable, returns);
        // A new table starts with one node in the node's default state.
        top = new StateNode();
    }

    /**
     * Next state 2 pops one node, 5 replaces the whole stack with a fresh node, and 1 leaves the
     * stack unchanged; any other state unwinds to a matching lower node, replaces a flagged top in
     * place, or is pushed.
     */
    private void transition(int next) {
        // Popping the last node leaves top null, after which currentState returns 4 and resolve
        // returns -1.
        if (next == 2) {
            if (top != null) {
                top = top.parent;
                if (top != null) {
                    top.child = null;
                }
            }
        } else if (next == 5) {
            top = new StateNode();
        } else {
            // A flagged top (sign bit set) is never stacked on: a new state replaces it unless
            // that state is found lower in the stack.
            if (((top.state & 0x80000000) == Integer.MIN_VALUE) && next != 1) {
                if (!unwindTo(next)) {
                    top.state = next;
                }
            } else {
                // check for push vs top replacement transition
                if (next != top.state && next != 1 && !unwindTo(next)) {
                    // PUSH
                    StateNode fs = new StateNode();
                    fs.state = next;
                    fs.parent = top;
                    top.child = fs;
                    top = fs;
                }

            }
        }
    }

    /**
     * Searches below the top for the nearest node in the given state and makes it the top,
     * dropping every node above it; the top itself is not checked, so a match only at the top
     * returns false.
     */
    private boolean unwindTo(int state) {
        boolean unwound = false;

        if (top != null) {
            StateNode ss = top.parent;
            while (ss != null) {
                if (ss.state == state) {
                    // POP
                    ss.child.parent = null;
                    ss.child = null;
                    top = ss;
                    unwound = true;
                    break;
                }
                ss = ss.parent;
            }
        }
        return unwound;
    }

    /**
     * Returns 4 when the stack is empty.
     */
    final synchronized int currentState() {
        return (top == null) ? 4 : top.state;
    }

    final synchronized int resolve(int command) {
        if (top == null) {
            return -1;
        }
        for (int i = 0; i < transitions.length; i++) {
            int row[] = transitions[i];
            if (row[0] == top.state && row[1] == command) {
                int state = row[2];
                int cmd = row[3];
                transition(state);
                return cmd;
            }
        }

        for (int i = 0; i < returns.length; i++) {
            int row[] = returns[i];
            if (row[1] == command) {
                int state = row[2];
                int cmd = row[3];
                transition(state);
                return cmd;
            }
        }
        return -1;
    }

    /**
     * Pops flagged nodes from the top until it reaches an unflagged node or empties the stack.
     */
    final synchronized void popFlagged() {
        while ((top != null) && ((top.state & 0x80000000) == Integer.MIN_VALUE)) {
            top = top.parent;
            if (top != null) {
                top.child = null;
            }
        }
    }
}
