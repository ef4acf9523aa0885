/*
 * Creates the map pieces. Renderers, features, models and style lists are new on each call, while
 * the codec and the view controller are single shared instances built on first request. The static
 * fields and the lock are shared with every subclass, so a subclass's createCodec or
 * createController that runs second finds the existing instance and returns it instead of its own
 * kind.
 */
package com.fenvovel.map60;

import com.fenvovel.framework.comm.ConnectionInfo;
import com.fenvovel.framework.comm.Connection;
import com.fenvovel.framework.data.BitOps;
import com.fenvovel.framework.data.HandlePool;
import com.fenvovel.framework.map.ServiceLocator;
import com.fenvovel.framework.map.TileCodec;
import com.fenvovel.framework.map.MapModel;
import com.fenvovel.framework.map.MapController;
import com.fenvovel.framework.map.MapRenderer;
import com.fenvovel.framework.map.Holder;
import com.fenvovel.framework.map.ObjectList;
import com.fenvovel.framework.map.VectorObjectList;
import com.fenvovel.framework.map.ZoomLevels;
import com.fenvovel.framework.map.features.Feature;
import com.fenvovel.framework.thread.ThreadManager;

/**
 * Factory for map objects
 */
public class MapFactory implements com.fenvovel.framework.map.MapFactory {

   /** Shared codec */
   protected static volatile TileCodec renderer = null;
    /** Lock for lazy creation */
   protected static Object lock = new Object();
   /** Shared factory */
   protected static volatile com.fenvovel.framework.map.MapFactory sharedFactory = null;
    /** Map view */
   protected static volatile MapController mapController = null;
 
	/** Construct empty factory */
   protected MapFactory() {
	}
	/** Retrieve map renderer */
	@Override
	public final MapRenderer createRenderer(ZoomLevels zoomLevels, HandlePool handles) {
		// A new PolygonClipper per call; nothing is cached.
		return new PolygonClipper(handles, zoomLevels);
	}

	@Override
	public final Feature createFeature(int p, int q, int r, int s) {
		return new BoxFeature(p, q, r, s);
	}

    @Override
	public final MapModel createModel(int mode) {
		// Each model built here reads AppContext's map provider in its constructor, so that
		// context must be ready first.
		return new MapState(mode);
	}
	/** Create the shared map codec */
    protected TileCodec createCodec(HandlePool mapCache, Holder mapSpace1, Holder mapSpace2, Holder mapSpace3, BitOps mapCollisionHandler, ZoomLevels context, ServiceLocator holder) {
		if (renderer == null)
	
			{
				synchronized (lock) {
					// The second check inside the lock stops two threads that both saw null from
					// each creating a codec; the volatile field lets the unlocked read see a fully
					// built one.
					if (renderer == null) 
					{
						renderer = new MapCodec(mapCache, mapSpace1, mapSpace2, mapSpace3, mapCollisionHandler, context, holder);
					}
				}
			}

		return renderer;
	}

	@Override
	public ZoomLevels createZoomLevels(ServiceLocator context) {
		return new MapGeometry(context.getModules(), context.getPreferences());
	}

    /** Create map view controller */
	@Override
	public MapController createController(ServiceLocator context, ThreadManager primaryQueue, ThreadManager secondaryQueue, ConnectionInfo sender, HandlePool handles, int displayWidth, int displayHeight, 
			Connection labelData, ZoomLevels zoomLevels) {
		if (mapController == null)
		
		
			{
				synchronized (lock) {
					if (mapController == null) {
						MapViewBase view = new MapViewBase(context, primaryQueue, secondaryQueue, sender, handles, displayWidth, displayHeight, this, zoomLevels);
						new MapViewController(view, context, (FeatureLabelRenderer) labelData);
						// Assigned last, after MapViewController has been constructed with the
						// view.
						mapController = view;
					}
				}
			}

		return mapController;
	}

	@Override
	public ObjectList getDefaultStyle() {
		// A fresh empty list per call; each MapState takes one as its own style list.
		return new VectorObjectList();
	}

	
}
