package com.fenvovel.ui.uilite.android.inner;

import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;

/**
 * Drawable that draws by calling drawContent on its HorizontalBoxView.
 */
final class HorizontalBorderDrawable extends ColorDrawable {
    private HorizontalBoxView owner;

    HorizontalBorderDrawable(HorizontalBoxView owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void draw(Canvas canvas) {
        owner.drawContent(canvas);
    }
}
