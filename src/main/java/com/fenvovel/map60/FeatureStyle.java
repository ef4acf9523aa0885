/*
 * A road feature whose selection flag, point array and rank are set and read through the
 * RoadFeature methods. Identifier, pixel size, geometry and label are answered with fixed values,
 * while category returns its field.
 */
package com.fenvovel.map60;

import com.fenvovel.framework.map.features.RoadFeature;

/**
 * Holds the state for the road feature interface. visible backs isSelected, size backs getRank
 * (default 30), and indices backs getIndices.
 */
public class FeatureStyle extends BaseFeature implements RoadFeature {

   

    boolean visible = false;
    byte      category;
    int[]   indices;
    private int size = 30;
    public FeatureStyle(){
        
    }
    
    @Override
    public final void setVisible(boolean isSelected) {
        this.visible = isSelected;
    }
    
    @Override
    public final boolean isSelected() {
        return visible;
    }
    
    /**
     * Only the reference is stored, so later changes to the caller's array show through
     * getIndices.
     */
    @Override
    public final void setPoints(int[] points) {
        this.indices = points;        
    }
    @Override
    public final int[] getIndices() {
        return indices;
    }


   

    /**
     * The level given here is what getRank returns afterwards, replacing the default.
     */
    @Override
    public final void setLevel(int level) {
        this.size = level;
    }
    @Override
    public final int getRank() {
        return size;
    }


    @Override
    public final int getIdentifier(){
        return 0;
    }
    
    @Override
    public final int getPixelSize() {
        return 20;
    }

    @Override
    public final int[] getGeometry() {
        return null;
    }
    
    @Override
    public final byte getCategory() {
        return category;
    }
    
    @Override
    public final String getLabel() {

        return null;
    }

}
