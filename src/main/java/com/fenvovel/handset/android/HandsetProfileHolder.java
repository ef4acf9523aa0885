package com.fenvovel.handset.android;

import com.fenvovel.framework.handset.AdjustableLevel;
import com.fenvovel.framework.handset.ObservableLevel;
import com.fenvovel.framework.handset.PhoneStateHandler;

/**
 * Single shared level. Once a handset is set, the level follows isOffline, giving 1 when no
 * connection is found and 0 otherwise, instead of the stored level.
 */
final class HandsetProfileHolder extends ObservableLevel implements AdjustableLevel
{
    private static HandsetProfileHolder instance = new HandsetProfileHolder();
    private PhoneStateHandler handset;
    private HandsetProfileHolder()
    {
        level = 0;
    }

    static HandsetProfileHolder getInstance()
    {
        return instance;
    }

    @Override
    public final int getLevel()
    {
        if (handset != null)
        {
            return handset.isOffline() ? 1 : 0;
        }
        return super.getLevel();
    }

    protected final void setHandset(PhoneStateHandler handset)
    {
        this.handset = handset;
    }
}
