/*
 * Declares zoom and scale conversions for the map: between zoom levels, byte level codes, widths,
 * steps, scales and packed tile keys, plus vector dot and cross products and the binding of
 * features and sessions. It also carries constant tables for implementers: seven level
 * identifiers, eight level codes and fifteen rows of four ints. In each row the last two ints are
 * equal. The first column rises from 65 to 896000, doubling from 1750 onward, while the second
 * falls from 70 to 45.
 */
package com.fenvovel.framework.map;

import com.fenvovel.framework.data.BitOps;
import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.framework.data.HandlePool;
import com.fenvovel.framework.data.SizeProvider;

/**
 * Manages zoom levels and scale calculations.
 */
public interface ZoomLevels {
    /**
     * sizeForCode, codeIndex, codeOffset, codeStep, isLabeled and scaledSize take a byte level
     * code rather than an int zoom.
     */
    int sizeForCode(byte zoomLevel);

    /**
     * Takes the same six arguments as packTileKey but returns an int rather than a long.
     */
    int tileKey(int nZoom, int nTiles, int nViewport, int anPos, int anDim, int nTileWidth);

    int widthForZoom(int nLevel);

    int zoomForScale(long lPixels);

    int zoomFor(int lengthInMeters, boolean baseMetric);

    int codeIndex(byte levelCode);

    int stepFor(int nZoom);

    /** Dot product of (ax, ay) and (bx, by). */
    int pixelsFor(int ax, int ay, int bx, int by);

    int getMaxZoom();
    
    int[][] getTable();
    
    boolean isLabeled(byte nZoom);
    
    int codeOffset(byte level, int unit);
    
    int offsetFor(int nLength);
    
    /**
     * Takes an int array, a unit and a BitOps; scaleShorts does the same for shorts, with a
     * HandlePool and a byte added.
     */
    int[] scaleInts(int[] n, int unit, BitOps key);
    
    int getCount();
    
    int getDefaultZoom();
    
    int getStepCount();

    short[] scaleShorts(short[] m, int unit, HandlePool key,
            BitOps ops, byte key2);

    int defaultStepFor(int nZoom);
    
    int scaledSize(byte level, int nMetricWidth);
    
    long packTile(int nDistance, int nMeasure, int nImageType);
    
    int scaleFor(long lScale, int nLevel);
    
    int codeStep(byte key, int v);

    long packTileKey(int nTile, int nZoom, int nViewport, int anPos,
            int anDim, int nTileWidth);

    int stepSizeFor(int nDistance);

    int scaleOffset(long lScale, int nLength);
    
    int scaleStep(long lScale, int nLength);
    
    int getMinStep();

    int minStepFor(int nZoom);
    
    int getMaxStep();

    int maxStepFor(int nZoom);
    
    int clampZoom(int metricZoom);

    void bindFeature(SizeProvider ft);

    void bindSession(DataBuffer al);

    /** Cross product of (ax, ay) and (bx, by). */
    int crossProduct(int ax, int ay, int bx, int by);
    
    /**
     * Interface fields are implicitly public, static and final. The reference cannot change, but
     * any code can write the array elements.
     */
    byte[] LEVEL_IDS = {
        (byte) 11, (byte) 12, (byte) 13, (byte) 14, (byte) 15, (byte) 16, (byte) 17
    };

    /**
     * Set once, when the interface is initialized, from buildLevelCodes: the eight bytes 1 to 8.
     */
    byte[] LEVEL_CODES =  buildLevelCodes();

    static byte[] buildLevelCodes () {
        final boolean[][] VAL = {
                {  false,    false, true,   true,  false, true,  true    },
                {  false,    false, true,   true,  false, true,  true    },
                {  false,    false, true,   true,  false, true,  true    },
                {  false,    false, true,   true,  false, true,  true    },
                {  false,    false, true,   true,  false, true,  true    },
                {  false,    false, true,   true,  false, true,  true    },
                {  false,    false, true,   true,  false, true,  true    },
                {  false,    false, true,   true,  false, true,  true    },
                {  false,    false, true,   true,  false, true,  true    },
                {  false,    false, true,   true,  false, true,  true    },
                {  false,    false, true,   true,  false, true,  true    },
                {  false,    false, true,   true,  false, true,  true    },
                {  false,    false, true,   true,  false, true,  true    },
                {  false,    false, true,   true,  false, true,  true    },
                {  false,    false, true,   true,  false, true,  true    }
        }; 
        
        // This array initializer makes a new array on each call of buildLevelCodes.
        final byte[] LEVEL_VALUES   = { 1,2,3,4,5,6,7,8 };
        
        return LEVEL_VALUES;

    }
    
    /*
     * Per-level rows of four values.
     */
    static final int[][] LEVEL_TABLE = {
        {     65,  70, 15, 15            },
        {    100,  65, 18, 18            },
        {    180,  60, 18, 18            },
        {    300,  56, 20, 20            },
        {    700,  53, 25, 25            },
        {   1750,  45, 25, 25            },
        {   3500,  45, 25, 25            },
        {   7000,  45, 25, 25            },
        {  14000,  45, 25, 25            },
        {  28000,  45, 25, 25            },
        {  56000,  45, 25, 25            },
        { 112000,  45, 25, 25            },
        { 224000,  45, 25, 25            },
        { 448000,  45, 25, 25            },
        { 896000,  45, 25, 25            },
        };
}
