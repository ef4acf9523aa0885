package com.fenvovel.map60;

import com.fenvovel.framework.comm.RequestSender;
import com.fenvovel.framework.comm.ResponseHandler;
import com.fenvovel.framework.data.DataContext;
import com.fenvovel.framework.data.HandlePool;
import com.fenvovel.framework.map.MapContext;
import com.fenvovel.framework.map.MapDataCodec;
import com.fenvovel.framework.map.MapModel;
import com.fenvovel.framework.map.MapObjectFactory;
import com.fenvovel.framework.map.MapRenderer;
import com.fenvovel.framework.map.MapSpace;
import com.fenvovel.framework.ui.MapView;
import com.fenvovel.framework.map.ObjectList;
import com.fenvovel.framework.map.VectorObjectList;
import com.fenvovel.framework.map.ZoomLevels;
import com.fenvovel.framework.map.features.DisplayFeature;
import com.fenvovel.framework.thread.TaskQueue;

/**
 * Factory for map objects
 */
public class MapFactory implements MapObjectFactory {

   /** Shared codec */
   protected static MapDataCodec renderer = null;
    /** Lock for lazy creation */
   protected static Object lock = new Object();
   /** Shared factory */
   protected static MapObjectFactory sharedFactory = null;
    /** Map view */
   protected static MapView mapController = null;
 
	/** Construct empty factory */
   protected MapFactory() {
	}
	/** Retrieve map renderer */
	@Override
	public final MapRenderer createRenderer(ZoomLevels zoomLevels, HandlePool handles) {
		return new PolygonClipper(handles, zoomLevels);
	}

	@Override
	public final DisplayFeature createFeature(int p, int q, int r, int s) {
		return new Box4(p, q, r, s);
	}

    @Override
	public final MapModel createModel(int mode) {
		return new MapState(mode);
	}
	/** Create the shared map codec */
    protected MapDataCodec createCodec(HandlePool mapCache, MapSpace mapSpace1, MapSpace mapSpace2, MapSpace mapSpace3, DataContext mapCollisionHandler, ZoomLevels context, MapContext holder) {
		// A single static codec is shared by every factory. Whichever factory creates it first
		// decides its class, and the arguments of later calls are ignored.
		if (renderer == null)
	
			{
				// Checked again under the lock so two threads cannot both create a codec.
				synchronized (lock) {
					if (renderer == null) 
					{
						renderer = new MapCodec(mapCache, mapSpace1, mapSpace2, mapSpace3, mapCollisionHandler, context, holder);
					}
				}
			}

		return renderer;
	}

	@Override
	public ZoomLevels createZoomLevels(MapContext context) {
		return new MapGeometry(context.getZoomConfig(), context.getZoomScale());
	}

    /** Create map view controller */
	@Override
	public MapView createController(MapContext context, TaskQueue primaryQueue, TaskQueue secondaryQueue, RequestSender sender, HandlePool handles, int displayWidth, int displayHeight, 
			ResponseHandler labelData, ZoomLevels zoomLevels) {
		// One static view for the process; later calls return it whatever context, queues or
		// display size are passed.
		if (mapController == null)
		
		
			{
				synchronized (lock) {
					if (mapController == null) {
						mapController = new MapViewBase(context, primaryQueue, secondaryQueue, sender, handles, displayWidth, displayHeight, this, zoomLevels);
						// The controller is built on the new view and not kept here.
						new MapViewController((MapViewBase) mapController, context, (FeatureLabelRenderer) labelData);
					}
				}
			}

		return mapController;
	}

	@Override
	public ObjectList getDefaultStyle() {
		// Each call returns a new empty list.
		return new VectorObjectList();
	}

	
}
