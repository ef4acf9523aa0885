/*
 * Builds a fixed table of fourteen MapKind entries, typed as ToggleState, once when the class
 * loads. The private constructor means the table is the only use of the class.
 */
package com.fenvovel.map60;

import com.fenvovel.framework.map.ToggleState;

public final class ZoomTable
{

    public static final ToggleState KINDS[];

    private ZoomTable()
    {
    }

    static 
    {
        // Only entry 11 passes an explicit mask (126), and every other entry ends with mask -1.
        // Entries 4 and 5 share the name FollowMe2d, so toString gives the same text for both.
        KINDS = new ToggleState[14];
        KINDS[0] = new MapKind("Default", 1540, 0);
        KINDS[1] = new MapKind("Nav3d", 315, 1);
        KINDS[2] = new MapKind("Nav2d", 314, 1);
        KINDS[3] = new MapKind("FollowMe3d", 1099, 9);
        KINDS[4] = new MapKind("FollowMe2d", 1290, 9);
        KINDS[5] = new MapKind("FollowMe2d", 1036, 9);
        KINDS[6] = new MapKind("Location", 1612, 9, 8);
        KINDS[7] = new MapKind("CellId", 1548, 8);
        KINDS[8] = new MapKind("Static", 1740, 0);
        KINDS[9] = new MapKind("Search2d", 1676, 9, 8);
        KINDS[10] = new MapKind("SearchAlong2d", 1724, 1);
        KINDS[11] = new MapKind("Summary", 1084, 9, 9, 126);
        KINDS[12] = new MapKind("CommuteAlert", 1084, 1);
        KINDS[13] = new MapKind("Turn", 1084, 1);
    }
}
