/*
 * A Feature for roads that adds a label, identifier, category, rank, selection and visibility
 * state, and int geometry and index arrays.
 */
package com.fenvovel.framework.map.features;

public interface RoadFeature extends Feature
{
    String getLabel();
    
    int getIdentifier();
    
    void setVisible(final boolean visible);
    
    byte getCategory();
    
    int getRank();
    
    void setPoints(final int[] points);
    
    void setLevel(final int level);
    
    boolean isSelected();
    
    int[] getGeometry();
    
    int[] getIndices();
}
