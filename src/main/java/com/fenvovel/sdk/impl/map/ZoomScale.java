package com.fenvovel.sdk.impl.map;

/**
 * utility to convert the map scale to a metrics appropriate for zoom level.
 * 
 */
public final class ZoomScale {

    /**
     * converting the map scale value to a number that is appropriate for the
     * zoom level.
     * 
     * @param mapScale
     *            the map scale
     * @return the interpolated value
     */
    public static int scaleForZoom(int mapScale) {
        int value = 0;

        // gZoomLevel is in descending order and gMapScale in ascending order, with equal lengths;
        // inputs outside the table range clamp to the first or last entry.
        if (mapScale >= gZoomLevel[0]) {
            value = gMapScale[0];
        } else if (mapScale <= gZoomLevel[gZoomLevel.length - 1]) {
            value = gMapScale[gMapScale.length - 1];
        } else {
            // the returned index is at most length - 2, so index + 1 is valid and the two entries
            // bracket the key.
            int index = binarySearch(mapScale, 0, gZoomLevel.length - 1, gZoomLevel, false);
            long intFromFixedPoint =
                    interpolate(gZoomLevel[index], gMapScale[index], gZoomLevel[index + 1], gMapScale[index + 1], mapScale,
                            false);
            value = (int) intFromFixedPoint;
        }

        return value;
    }

    /**
     * with desc true the array must be in ascending order, with false in descending order. Returns
     * the lower index of the bracketing pair, or the index of an exact match.
     */
    private static int binarySearch(int key, int start, int end, int[] array, boolean desc) {
        int mid;
        int begin = start;
        int last = end;
        boolean find = false;
        // stops once the window is down to two adjacent entries or an exact match is found; an
        // exact match lies before end, so index + 1 stays in range.
        while (((last - begin) > 1) && !find) {
            mid = (begin + last) / 2;
            if (desc) {
                if (key < array[mid]) {
                    last = mid;
                } else if (key > array[mid]) {
                    begin = mid;
                } else {
                    begin = mid;
                    find = true;
                }
            } else {
                if (key > array[mid]) {
                    last = mid;
                } else if (key < array[mid]) {
                    begin = mid;
                } else {
                    begin = mid;
                    find = true;
                }
            }
        }
        return begin;
    }

    /**
     * linear interpolation between (start, start_val) and (end, end_val). With roundUp the
     * quotient is truncated toward zero; otherwise the step one further from zero is taken when it
     * maps back closer to the key. Example: start 0, start_val 10, end 4, end_val 20, key 1 gives
     * val1 = 10 * 1 / 4 = 2; roundUp returns 12. Otherwise val3 = 0 and val4 = 1, so 3 is closer
     * and 13 is returned.
     */
    private static long interpolate(int start, int start_val, int end, int end_val, int key, boolean roundUp) {
        long rc;
        // equal endpoints would divide by zero below.
        if (end - start == 0) {// same 2 points
            rc = start_val;
        } else {
            int first = end - start;
            int second = end_val - start_val;
            int delta = key - start;
            // products are formed in long so large table values cannot overflow int before the
            // division.
            int val1 = (int) (((long) second * (long) delta) / (long) first);
            if (roundUp) {
                rc = val1 + start_val;
            } else {
                // take the next value away from zero if mapping it back lies
                // closer to the key
                int val2 = (val1 < 0) ? val1 - 1 : val1 + 1;
                // requires end_val != start_val, since second is used as a divisor here.
                int val3 = (int) (((long) first * (long) val1) / (long) second);
                int val4 = (int) (((long) first * (long) val2) / (long) second);
                rc = (Math.abs(val4 - delta) < Math.abs(val3 - delta)) ? val2 + start_val : val1 + start_val;
            }
        }
        return rc;
    }

    /*
     * zoom level and map scale table
     */
    private static int[] gMapScale = MapCurves.curveValues;
    /**
     * both tables are shared static arrays; changing one requires keeping their lengths and
     * orderings matched.
     */
    private static int[] gZoomLevel = MapLookupTables.fixedPointTable;

    /**
     * convert scale to level
     * 
     * @param scale
     *            the map scale
     * @return the interpolated zoom level
     */
    public static int zoomForScale(int scale) {
        int index;
        int zoomLevel = 0;
        if (scale <= gMapScale[0]) {
            zoomLevel = gZoomLevel[0];
        } else if (scale >= gMapScale[gMapScale.length - 1]) {
            zoomLevel = gZoomLevel[gZoomLevel.length - 1];
        } else {
            // desc is true because gMapScale ascends.
            index = binarySearch(scale, 0, gMapScale.length - 1, gMapScale, true);
            long intFromFixedPoint =
                    interpolate(gMapScale[index], gZoomLevel[index], gMapScale[index + 1], gZoomLevel[index + 1], scale,
                            true);
            zoomLevel = (int) intFromFixedPoint;
        }
        return zoomLevel;
    }

} // class ZoomScale
