/*
 * Builds an ImageSet from the two given images and renderers, with six fixed color constants in
 * place of any caller choice.
 */
package com.fenvovel.ui.uilite.android.lnf;

import com.fenvovel.framework.ui.Display2;
import com.fenvovel.framework.ui.TextRenderer;
import com.fenvovel.framework.uilite.lnf.MetricsProvider;

/**
 * Image set with a fixed color scheme; the int arguments are ignored.
 */
public final class HighlightLnf extends ImageSet implements MetricsProvider {
    public HighlightLnf(Display2 top, Display2 bottom, int focusImageId, int normalImageId, int x_onF, int x_onN,
            int y_onF, int y_onN, TextRenderer r1, TextRenderer r2) {
        super(top, bottom, 0xFF0000FF, 0xFFFFA500, 0xFFFFFFFF, 0xFF000000, 0xFF0000FF, 0xFFBBBBBB,
                r1, r2
        );
    }
}
