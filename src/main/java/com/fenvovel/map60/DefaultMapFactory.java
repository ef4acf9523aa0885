package com.fenvovel.map60;

import com.fenvovel.framework.comm.RequestSender;
import com.fenvovel.framework.comm.ResponseHandler;
import com.fenvovel.framework.data.DataContext;
import com.fenvovel.framework.data.HandlePool;
import com.fenvovel.framework.map.MapContext;
import com.fenvovel.framework.map.MapDataCodec;
import com.fenvovel.framework.map.MapObjectFactory;
import com.fenvovel.framework.map.MapSpace;
import com.fenvovel.framework.ui.MapView;
import com.fenvovel.framework.map.ZoomLevels;
import com.fenvovel.framework.thread.TaskQueue;

/** 
 * Factory variant using the standard codec and the traffic map view
 */
public class DefaultMapFactory extends MapFactory implements MapObjectFactory {

    /** Factory instance */
	public static MapObjectFactory getInstance() {
		// Created once under the lock shared with codec and view creation. The second check keeps
		// two threads from making two instances.
		if (sharedFactory == null)
			synchronized (lock) {
				if (sharedFactory == null)
					sharedFactory = new DefaultMapFactory();
			}

		return sharedFactory;
	}

	/** Create the shared standard map codec */
	@Override
    protected final MapDataCodec createCodec(HandlePool mapCache, MapSpace mapSpace1, MapSpace mapSpace2, MapSpace mapSpace3, DataContext mapCollisionHandler, ZoomLevels context, MapContext holder) {
		if (renderer == null)
	
			{
				synchronized (lock) {
					if (renderer == null) 
					{
						// Shares the static codec slot with MapFactory. If a plain MapFactory made
						// its codec first, this returns that codec instead.
						renderer = new StandardMapCodec(mapCache, mapSpace1, mapSpace2, mapSpace3, mapCollisionHandler, context, holder);
					}
				}
			}

		return renderer;
	}

	@Override
	public final ZoomLevels createZoomLevels(MapContext context) {
		// A new loader is returned on every call, unlike the shared codec and view.
		return new LiteDataLoader(context.getZoomConfig(), context.getZoomScale());
	}

    /** Create map view controller */
	@Override
		public final MapView createController(MapContext context, TaskQueue primaryQueue, TaskQueue secondaryQueue, RequestSender sender, HandlePool handles, int displayWidth, int displayHeight, 
			ResponseHandler labelData, ZoomLevels zoomLevels) {
		if (mapController == null)
			{
				synchronized (lock) {
					if (mapController == null) {
							// Same shared view slot: the first factory to create a view decides
							// its class. The traffic view gets null as its last argument.
							mapController = new TrafficMapView(context, primaryQueue, secondaryQueue, sender, handles, displayWidth, displayHeight, this, zoomLevels, null);
							new MapViewController((MapViewBase) mapController, context, (FeatureLabelRenderer) labelData);
					}
				}
			}

		return mapController;
	}
}
