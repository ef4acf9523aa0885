package com.fenvovel.framework.handset;

/**
 * Factory for creating levels.
 */
public interface LevelFactory {
    /**
     * No range for nID is enforced by this interface.
     */
    AdjustableLevel createLevel(int nID);
    
}
