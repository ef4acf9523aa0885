/*
 * Holds a pair of integer x and y offsets readable within the package.
 */
package com.fenvovel.ui.uilite;

public final class Offset
{
    int                     offsetX;
    int                     offsetY;
    
    public Offset(UiFactory2 factory, int offsetX, int offsetY)
    {
        this.offsetX = offsetX;
        this.offsetY = offsetY; 
    }
}
