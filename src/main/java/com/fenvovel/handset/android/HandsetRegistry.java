/*
 * Gives out the single shared HandsetProfileHolder for every id, so all levels are the same
 * object. setHandset installs the handset that this holder checks, and after that the level
 * follows isOffline.
 */
package com.fenvovel.handset.android;

import com.fenvovel.framework.handset.AdjustableLevel;
import com.fenvovel.framework.handset.LevelFactory;
import com.fenvovel.framework.handset.PhoneStateHandler;

public final class HandsetRegistry implements LevelFactory
{
    private static HandsetRegistry instance = new HandsetRegistry();

    private HandsetRegistry()
    {
    }

    public static HandsetRegistry getInstance()
    {
        return instance;
    }

    public static void setHandset(PhoneStateHandler handset)
    {
        HandsetProfileHolder.getInstance().setHandset(handset);
    }

    @Override
    public final AdjustableLevel createLevel(int id)
    {
        return HandsetProfileHolder.getInstance();
    }
}
