/*
 * Plain component view that can replace its background with a state drawable built from two
 * images. applyBackground puts the background image first and the focused image twice after it,
 * each entry with an empty state set, and installs the result as the view's background.
 */
package com.fenvovel.ui.uilite.inner;

import android.content.Context;

import com.fenvovel.framework.ui.Display2;
import com.fenvovel.framework.uilite.Component;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.framework.uilite.android.ComponentView;
import com.fenvovel.framework.uilite.android.drawable.BitmapDrawable;
import com.fenvovel.ui.uilite.BitmapImage2;
import com.fenvovel.ui.uilite.ViewBackgroundDrawable;

public class BackgroundView extends BaseComponentView implements ComponentView {
    public BackgroundView(Context context, Component component, Toolkit host) {
        super(context, component, host);
    }

    private static boolean isDecorated(Display2 display) {
        if (display instanceof BitmapImage2) {
            BitmapImage2 image = (BitmapImage2) display;
        }
        return false;
    }

    public final void applyBackground(Display2 focusedBitmap, Display2 backgroundBitmap) {
        // If either image is missing, the current background is left untouched.
        if (focusedBitmap == null || backgroundBitmap == null) {
            return;
        }
        StateDrawable drawable = new StateDrawable();
        ViewBackgroundDrawable vda;
        if (isDecorated(backgroundBitmap)) {
            vda = new ViewBackgroundDrawable(backgroundBitmap, host, this);
            drawable.addState(new int[0], vda);
        } else {
            drawable.addState(new int[0], new BitmapDrawable(backgroundBitmap));
        }
        // The focused entry is added twice; in the decorated branch both entries share one
        // ViewBackgroundDrawable.
        if (isDecorated(focusedBitmap)) {
            vda = new ViewBackgroundDrawable(focusedBitmap, host, this);
            drawable.addState(new int[0], vda);
            drawable.addState(new int[0], vda);
        } else {
            drawable.addState(new int[0], new BitmapDrawable(focusedBitmap));
            drawable.addState(new int[0], new BitmapDrawable(focusedBitmap));
        }
        // setBackgroundDrawable replaces any earlier background, so a second call discards the
        // first state drawable.
        setBackgroundDrawable(drawable);
    }
}
