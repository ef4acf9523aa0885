/*
 * Supplies a name read from the toolkit's string resources on each call to getName, and keeps only
 * the toolkit reference.
 */
package com.fenvovel.ui.uilite.android;

import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.ui.uilite.KeyCodeMapper;
import com.fenvovel.ui.uilite.NamedItem2;

public final class TitleLabel extends KeyCodeMapper implements NamedItem2
{
    private Toolkit app;

    public TitleLabel(Toolkit app)
    {
        this.app = app;
    }

    @Override
    public final String getName()
    {
        return app.getResources().getString(1026);
    }
}
