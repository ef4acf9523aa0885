/*
 * A navigation view that draws nothing: it keeps everything from NavBaseView but overrides
 * setListener with an empty body, so paint is never reached.
 */
package com.fenvovel.ui.uilite.android.nav;

import android.content.Context;

import com.fenvovel.framework.ui.Graphics;
import com.fenvovel.framework.uilite.Toolkit;

public final class EmptyNavView extends NavBaseView {
    public EmptyNavView(int id, Context context, Toolkit tool) {
        super(id, context, tool);
    }

    @Override
    public final void setListener(Graphics g) {
    }
}
