/*
 * Groups three public two-element int arrays of limits, named for short, mid and long range.
 */
package com.fenvovel.framework.nav;

public interface NavConstants
{
    public static final int[] shortRangeLimits = {50, 264};
    public static final int[] midRangeLimits = {164, 31};
    public static final int[] longRangeLimits = {9119, 29919};
}
