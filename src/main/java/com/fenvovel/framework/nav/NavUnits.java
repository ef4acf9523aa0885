package com.fenvovel.framework.nav;

/**
 * The unit factors under the name the moving map reads them by: FACTORS are NavConstants.longRangeLimits.
 */
public interface NavUnits extends NavConstants
{
    public static final int[] FACTORS = longRangeLimits;
}
