/*
 * stepForZoom maps values below 4, then 4 and 5, then 6 and up to steps 5, 3 and 2; colorFor picks
 * one of three colors by range from the table chosen by the flag.
 */
package com.fenvovel.map60;

public final class ColorPalette
{

    private static final int[] normalColors = {
        0xb2288a00, 0xb2ff7d00, 0xb2d20000
    };
    private static final int[] selectedColors = {
        0xb2288a00, 0xb2ff7d00, 0xb2d20000
    };

    public static int stepForZoom(int i)
    {
        if(i < 4)
            return 5;
        return i >= 6 ? 2 : 3;
    }

    /**
     * Zero or below shares index 0 with values above 200; for example, 150 gives index 1.
     */
    public static int colorFor(int i, boolean flag)
    {
        int j;
        if(i > 200)
            j = 0;
        else
        if(i > 120)
            j = 1;
        else
        if(i > 0)
            j = 2;
        else
            j = 0;
        return flag ? selectedColors[j] : normalColors[j];
    }

}
