/*
 * Settable and readable description of a map feature on top of Sizable: kind, identifier, source
 * pool, short coordinates, style, priority, color, enabled flag and order, with getters for the
 * start and end index, level, zoom, name, and hidden, locked, selectable and editable flags.
 * accepts tests the feature against a ToggleState.
 */
package com.fenvovel.framework.map.features;

import com.fenvovel.framework.data.HandlePool;
import com.fenvovel.framework.map.Sizable;
import com.fenvovel.framework.map.ToggleState;

public interface Feature extends Sizable
{
    void setKind(final byte kind);
    
    void setIdentifier(final int id);
    
    void setSource(final HandlePool source);
    
    void setCoordinates(final short[] coordinates);
    
    boolean accepts(final ToggleState state);
    
    void setEnabled(final boolean enabled);
    
    void setStyle(final byte style);
    
    void setPriority(final int priority);
    
    void setColor(final int color);
    
    byte getKind();
    
    int getOrder();
    
    void setOrder(final int order);
    
    short[] getCoordinates();
    
    int getStartIndex();
    
    int getEndIndex();
    
    int getLevel();
    
    int getZoom();

    boolean isHidden();

    boolean isLocked();

    String getName();
    
    boolean isSelectable();
    
    boolean isEditable();
}
