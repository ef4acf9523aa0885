/*
 * Holds one image and two numbers for each of the selected and unselected states, and serves them
 * through MetricsProvider. Each getter takes the selected flag and returns the matching field.
 * getStyleCount returns the constructor's text argument.
 */
package com.fenvovel.ui.uilite.android.lnf;

import com.fenvovel.framework.ui.Display2;
import com.fenvovel.framework.ui.TextRenderer;
import com.fenvovel.framework.uilite.lnf.MetricsProvider;

public class ImageSet implements MetricsProvider
{

    private Display2 unselectedImage;

    private Display2 selectedImage;

    private int selectedX;

    private int unselectedX;

    private int selectedY;

    private int unselectedY;

    private int gap;

    private int height;

    public ImageSet(Display2 selectedImage, Display2 unselectedImage,
                    int selectedX, int unselectedX, int selectedY, int unselectedY,
                    int gap, int text, TextRenderer selectedFont,
                    TextRenderer unselectedFont)
    {

        this.selectedImage = selectedImage;
        this.unselectedImage = unselectedImage;
        this.selectedX = selectedX;
        this.unselectedX = unselectedX;
        this.selectedY = selectedY;
        this.unselectedY = unselectedY;
        this.gap = gap;
        // The text argument is kept as height, which getStyleCount returns.
        this.height = text;

    }

    @Override
    public final int getStyleCount()
    {
        return height;
    }

    @Override
    public final Display2 getMinWidth(boolean selected)
    {
        // true returns selectedImage and false returns unselectedImage. getMinHeight and
        // getPadding pick their fields the same way.
        return selected ? selectedImage : unselectedImage;
    }

    @Override
    public final int getMinHeight(boolean selected)
    {
        return selected ? selectedX : unselectedX;
    }

    @Override
    public final int getPadding(boolean selected)
    {
        return selected ? selectedY : unselectedY;
    }
}
