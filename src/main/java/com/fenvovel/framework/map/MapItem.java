/*
 * A map feature that also reports a size. It exposes its point lists, indices, offsets and flags
 * as arrays, plus loaded, dirty and active states.
 */
package com.fenvovel.framework.map;

import com.fenvovel.framework.data.SizeProvider;
import com.fenvovel.framework.map.features.Feature;

/**
 * A renderable map item with point, index and offset data.
 */
public interface MapItem extends SizeProvider, Feature {
    short[] getPointList();

    int getCount();

    int[] getIndices();

    short[] getAltPoints();

    void setLevel(int flag);

    /**
     * Redeclared from Feature with the same signature.
     */
    @Override
    byte getKind();

    int[] getOffsets();

    boolean isLoadedState();

    int[] getFlagsArray();

    int getSize();

    boolean isDirty();

    String getItemName();
    
    void setPoints(short[] points);
    
    void setIndices(int[] indices);
    
    void setActive(boolean b);
    	
}
