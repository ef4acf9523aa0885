package com.fenvovel.sdk.impl.map;

/**
 * Latitudes of the lookup table that pairs latitude with the map's y coordinate, in
 * 1/100000 degree, ascending from -85 to 85 degrees in half-degree steps. Index i pairs with
 * MapLookupTables.fixedPointTable[i].
 */
public final class MapCurves {
    public static final int[] curveValues = new int[341];

    static {
        for (int i = 0; i < curveValues.length; i++) {
            curveValues[i] = (i - 170) * 50000;
        }
    }

    private MapCurves() {
    }
}
