package com.fenvovel.ui.uilite.android.lnf;

import com.fenvovel.framework.ui.Graphics;
import com.fenvovel.framework.uilite.Component;
import com.fenvovel.framework.uilite.Toolkit;

/**
 * Tiled list look and feel that only draws the tiled background.
 */
public final class SimpleListLnf extends TiledListLnf
{

    public SimpleListLnf(Toolkit uiLiteFactory)
    {
        super(uiLiteFactory);

    }

    @Override
    public final void applyStyle(Graphics g, boolean active,
            Component component)
    {

        // Draws only the tiled background. The header, item and footer images are not drawn, but
        // TiledListLnf's onHide sizing still applies.
        drawBackground(g);
    }
}
