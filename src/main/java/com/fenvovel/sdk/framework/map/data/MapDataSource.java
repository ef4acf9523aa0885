/*
 * Declares the contract for an object holding a set of collaborators: a CommListener source, a
 * CommBuffer observer, a CommIndexProvider handler, a CanvasPainter, a TileLoader viewport and a
 * MapModel tile listener. Each has a setter, and all but the painter have a getter, alongside
 * clear, flush and release.
 */
package com.fenvovel.sdk.framework.map.data;

import com.fenvovel.sdk.framework.comm.CommBuffer;
import com.fenvovel.sdk.framework.comm.CommIndexProvider;
import com.fenvovel.sdk.framework.comm.CommListener;
import com.fenvovel.sdk.framework.map.CanvasPainter;
import com.fenvovel.sdk.framework.map.MapModel;
import com.fenvovel.sdk.framework.map.TileLoader;

public interface MapDataSource
{
    public CommListener getSource();

    public void setSource(final CommListener newSource);

    public void setObserver(final CommBuffer newObserver);

    public void setHandler(final CommIndexProvider newIndexProvider);

    public void setPainter(final CanvasPainter newPainter);

    public void setViewport(final TileLoader newViewport);

    public void setTileListener(final MapModel newListener);

    public TileLoader getViewport();

    public CommBuffer getObserver();

    public CommIndexProvider getHandler();

    public void clear();

    public void flush();

    public MapModel getTileListener();

    public void release();
}
