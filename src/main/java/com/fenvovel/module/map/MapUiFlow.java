/*
 * UI handler that MapFlow creates; its three view hooks all return null, so it builds no page for
 * any state.
 */
package com.fenvovel.module.map;

import com.fenvovel.framework.audio.AudioHost;
import com.fenvovel.framework.uilite.Focusable;
import com.fenvovel.framework.uilite.Model;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.module.flow.UiFlow;

public final class MapUiFlow extends UiFlow implements MapFlowConstants
{
    ///////////////////////////////////////////////////////////////////////////
    // constructors
    ///////////////////////////////////////////////////////////////////////////

    public MapUiFlow(AudioHost context, Toolkit factory)
    {
        super(context, factory);
    }

    ///////////////////////////////////////////////////////////////////////////
    // UI creation delegate
    ///////////////////////////////////////////////////////////////////////////

    @Override
    protected final Focusable findCachedView(int page)
    {
        return null;
    }

    /**
     * Returns null for every state and ignores the page passed in.
     */
    @Override
    protected final Model refreshView(int state, Model page)
    {
        return null;
    }

    /**
     * No view is created for any state.
     */
    @Override
    protected final Model createView(int state)
    {
        return null;
    }
}
