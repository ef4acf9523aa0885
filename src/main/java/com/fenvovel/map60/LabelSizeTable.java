package com.fenvovel.map60;

import java.lang.reflect.Array;

import com.fenvovel.framework.map.MapModel;
import com.fenvovel.framework.map.ZoomLevels;

/**
 * Copy of the zoom level table, adjusted per map
 */
final class LabelSizeTable {
    /** Copy of the zoom level table */
    private static int[][] sizes;

    /** Initialise */
    static {
        int[] dimensions;
        // Every row is sized like row 0, so no source row may be longer than row 0. The copy lets
        // row 3 be changed without touching the ZoomLevels table.
        sizes = (int[][]) Array.newInstance(Integer.TYPE, dimensions = new int[]{ZoomLevels.LEVEL_TABLE.length, ZoomLevels.LEVEL_TABLE[0].length});
        for (int i = 0; i < ZoomLevels.LEVEL_TABLE.length; i++)
            System.arraycopy(ZoomLevels.LEVEL_TABLE[i], 0, sizes[i], 0, ZoomLevels.LEVEL_TABLE[i].length);
    }

    /**
     * Adjusts row 3 of the table by the map's width when a route hint is set
     * @param model map model
     * @param mode table mode; only 3 adjusts the table
     * @return size table
     */
    final static int[][] adjustSizes(MapModel model, int mode) {
        // Writes go into the static copy and stay for later calls in any mode, until another mode
        // 3 call with a route hint overwrites them.
        if (mode == 3 && model.getRouteHint() != null) {
            int width = model.getWidth();
            // Both bounds are exclusive: a width of 400 takes the middle branch and a width of
            // 300 takes the lowest.
            if (width > 400) {
                sizes[3][0] = 300;
                sizes[3][1] = 56;
                sizes[3][2] = 20;
                sizes[3][3] = 20;
            } else if (width > 300) {
                sizes[3][0] = 280;
                sizes[3][1] = 57;
                sizes[3][2] = 19;
                sizes[3][3] = 19;
            } else {
                sizes[3][0] = 260;
                sizes[3][1] = 58;
                sizes[3][2] = 19;
                sizes[3][3] = 19;
            }
        }

        return sizes;
    }
}
