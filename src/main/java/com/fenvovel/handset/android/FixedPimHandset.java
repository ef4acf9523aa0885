/*
 * Fixes the PIM answer at 999, so every queryCapability call on this class returns 999.
 */
package com.fenvovel.handset.android;

import android.content.Context;

import com.fenvovel.handset.BaseHandsetCapabilities;

public final class FixedPimHandset extends BaseHandsetCapabilities
{
    public FixedPimHandset(Context context)
    {
    }

    @Override
    protected final int getPimVersion()
    {
        return 999;
    }
}
