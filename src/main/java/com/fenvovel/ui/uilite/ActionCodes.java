/*
 * Holds a fixed table of sixteen integer codes, three of whose slots are -1.
 */
package com.fenvovel.ui.uilite;

public final class ActionCodes
{
    public final static int[] codes = new int[] {
				1, 20240, 20241, 20242, 20243, 20244, 20245, 20246,20247,20248, -1, -1, -1, 20252, 20253, 20254
	};
}
