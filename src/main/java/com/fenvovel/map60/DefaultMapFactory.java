/*
 * Supplies the map objects that differ from MapFactory: a StandardMapCodec, a LiteDataLoader and a
 * TrafficMapView, while the other creators are inherited. The codec, the controller and the shared
 * factory live in MapFactory's static fields and are built lazily under its one lock, so whichever
 * creator runs first fixes the instance that every later caller gets.
 */
package com.fenvovel.map60;

import com.fenvovel.framework.comm.ConnectionInfo;
import com.fenvovel.framework.comm.Connection;
import com.fenvovel.framework.data.BitOps;
import com.fenvovel.framework.data.HandlePool;
import com.fenvovel.framework.map.ServiceLocator;
import com.fenvovel.framework.map.TileCodec;
import com.fenvovel.framework.map.MapController;
import com.fenvovel.framework.map.Holder;
import com.fenvovel.framework.map.ZoomLevels;
import com.fenvovel.framework.thread.ThreadManager;

/** 
 * Factory variant using the standard codec and the traffic map view
 */
public class DefaultMapFactory extends MapFactory implements com.fenvovel.framework.map.MapFactory {

    /** Factory instance */
	public static com.fenvovel.framework.map.MapFactory getInstance() {
		// Double-checked creation: the unlocked test skips the lock once the field is set, and the
		// second test stops two racing threads from both constructing a factory.
		if (sharedFactory == null)
			synchronized (lock) {
				if (sharedFactory == null)
					sharedFactory = new DefaultMapFactory();
			}

		return sharedFactory;
	}

	/** Create the shared standard map codec */
	@Override
    protected final TileCodec createCodec(HandlePool mapCache, Holder mapSpace1, Holder mapSpace2, Holder mapSpace3, BitOps mapCollisionHandler, ZoomLevels context, ServiceLocator holder) {
		if (renderer == null)
	
			{
				synchronized (lock) {
					if (renderer == null) 
					{
						// The renderer field is shared with MapFactory, so if
						// MapFactory.createCodec ran first, its MapCodec is returned here instead.
						renderer = new StandardMapCodec(mapCache, mapSpace1, mapSpace2, mapSpace3, mapCollisionHandler, context, holder);
					}
				}
			}

		return renderer;
	}

	@Override
	public final ZoomLevels createZoomLevels(ServiceLocator context) {
		return new LiteDataLoader(context.getModules(), context.getPreferences());
	}

    /** Create map view controller */
	@Override
		public final MapController createController(ServiceLocator context, ThreadManager primaryQueue, ThreadManager secondaryQueue, ConnectionInfo sender, HandlePool handles, int displayWidth, int displayHeight, 
			Connection labelData, ZoomLevels zoomLevels) {
		if (mapController == null)
			{
				synchronized (lock) {
					if (mapController == null) {
							MapViewBase view = new TrafficMapView(context, primaryQueue, secondaryQueue, sender, handles, displayWidth, displayHeight, this, zoomLevels, null);
							new MapViewController(view, context, (FeatureLabelRenderer) labelData);
							// Published only after MapViewController has been constructed with the
							// view; labelData must be a FeatureLabelRenderer or the cast throws.
							mapController = view;
					}
				}
			}

		return mapController;
	}
}
