/*
 * Holds one rendered glyph: its width, height and ARGB pixels.
 */
package com.fenvovel.ui.uilite.android;

public final class FontGlyph {
    int width;
    int height;

    int[] pixels;

    public FontGlyph(BitmapFont font) {
    }
}
