/*
 * Background drawable that hands every draw call to its VerticalBoxView owner's
 * drawBackgroundAndBorders, so the row paints itself behind its children.
 */
package com.fenvovel.ui.uilite.android.inner;

import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;

final class BorderDrawable extends ColorDrawable {
    private VerticalBoxView owner;

    BorderDrawable(VerticalBoxView owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void draw(Canvas canvas) {
        owner.drawBackgroundAndBorders(canvas);
    }

}
