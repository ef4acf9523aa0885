/*
 * Base for server-driven map flows: it reaches the map controller through the flow's audio context
 * and keeps a level and a mode that two setters switch between fixed pairs (detail: 3 and 2,
 * overview: 1 and 1).
 */
package com.fenvovel.module.map;

import com.fenvovel.framework.audio.AudioHost;
import com.fenvovel.framework.map.MapController;
import com.fenvovel.framework.ui.MapView;
import com.fenvovel.module.flow.ServerFlow;

public abstract class AbstractMapFlow extends ServerFlow implements MapFlowConstants
{
    ///////////////////////////////////////////////////////////////////////////
    // members
    ///////////////////////////////////////////////////////////////////////////

    protected int mapLevel = 3;

    /**
     * Starts at 0, so isDetailMode is false until setDetailMode runs, even though mapLevel starts
     * at 3; this int field hides the mapMode constant from MapFlowConstants.
     */
    protected int mapMode;

    public AbstractMapFlow(AudioHost context)
    {
        super(context);
    }

    ///////////////////////////////////////////////////////////////////////////
    // APIs
    ///////////////////////////////////////////////////////////////////////////

    public final MapController getMapModel()
    {
        return audioContext.getMapModel();
    }

    protected final void toggleMapLayer()
    {
        // Pauses the map when the controller is not busy and unpauses it when it is, then resets
        // it.
        boolean paused = !getMapModel().isBusy();
        getMapModel().setPaused(paused);
        getMapModel().reset();
    }

    public final boolean isDetailMode()
    {
        return mapMode == 2;
    }

    public void setDetailMode()
    {
        mapLevel = 3;
        mapMode = 2;
    }

    public void setOverviewMode()
    {
        mapLevel = 1;
        mapMode = 1;
    }

    public final MapView getMapPanel()
    {
        return getMapModel().getView();
    }
}
