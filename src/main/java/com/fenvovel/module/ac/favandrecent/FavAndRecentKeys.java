package com.fenvovel.module.ac.favandrecent;

import com.fenvovel.module.flow.FlowConstants;

/**
 * Keys for a favorites and recents flow.
 */
public interface FavAndRecentKeys extends FlowConstants
{
    /**
     * Each key is its own Object instance and is told apart by identity, so every key needs a
     * separate new Object().
     */
    Object titleText = new Object();

    Object loadingFlag = new Object();
    Object activeFlag = new Object();
    Object autoFlag = new Object();
    Object modeKey = new Object();

    Object addressName = new Object();

    Object messageText = new Object();
    Object resolvedFlag = new Object();

    Object selectedItem = new Object();
    Object addressItem = new Object();
    Object lastStateKey = new Object();
    Object refreshFlag = new Object();
    Object loadedFlag = new Object();
    Object validFlag = new Object();

}
