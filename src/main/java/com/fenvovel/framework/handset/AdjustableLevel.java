package com.fenvovel.framework.handset;

/**
 * An adjustable level (e.g., volume).
 */
public interface AdjustableLevel {
    /**
     * ObservableLevel ignores a value equal to its current level.
     */
    void setLevel(int nLevel);
    
    int getLevel();
}
