/*
 * Keeps an int level for AdjustableLevel; setLevel is final and writes the field only when the new
 * value differs from the stored one.
 */
package com.fenvovel.framework.handset;

import java.util.Vector;

/**
 * A level that walks its listener list whenever it changes.
 */
public abstract class ObservableLevel implements AdjustableLevel {
    private final Vector listeners = new Vector();
    /**
     * Protected, so subclasses can read or set it directly without going through setLevel.
     */
    protected int level;

    @Override
    public int getLevel() {
        return this.level;
    }

    @Override
    public final void setLevel(
            final int nValue) {
        if ((nValue != this.level)) {
            this.level = nValue;

            for (int i = 0; i < this.listeners.size(); i++) {
                this.listeners.elementAt(i);
            }
        }
    }
}
