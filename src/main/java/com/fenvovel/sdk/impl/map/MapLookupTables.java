package com.fenvovel.sdk.impl.map;

/**
 * Map y coordinates (0 to 2^25 from north to south, Mercator) of the latitudes in
 * MapCurves.curveValues, so descending. Index i pairs with MapCurves.curveValues[i].
 */
public final class MapLookupTables {
    public static final int[] fixedPointTable = new int[MapCurves.curveValues.length];

    static {
        for (int i = 0; i < fixedPointTable.length; i++) {
            double lat = Math.toRadians(MapCurves.curveValues[i] / 100000.0);
            double merc = Math.log(Math.tan(Math.PI / 4 + lat / 2));
            fixedPointTable[i] = 16777216 - (int) Math.round(merc * 33554432.0 / (2 * Math.PI));
        }
    }

    private MapLookupTables() {
    }
}
