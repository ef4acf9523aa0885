/*
 * Drives one render pass over the view's traffic layer. Markers loaded from the tile index are
 * clipped or processed, route features become ribbons or polylines, and labels are laid out when
 * needed. Both render methods fetch the view's marker set and traffic layer afresh on each call
 * and keep no state of their own.
 */
package com.fenvovel.map60;

import java.util.Vector;

import com.fenvovel.framework.comm.Connection;
import com.fenvovel.framework.map.ServiceLocator;
import com.fenvovel.framework.map.MapModel;
import com.fenvovel.framework.map.MapRenderer;
import com.fenvovel.framework.map.ObjectList;
import com.fenvovel.framework.map.MapItem;
import com.fenvovel.framework.map.LongIndex;
import com.fenvovel.framework.map.MapGrid;

/**
 * Draw additional data on map
 */
final class MapDrawHelper {
    /** Controller instance */
    private MapViewBase mapView;
	/** Map context */
    private ServiceLocator mapContext;


    /** Create map label and view helper */
    protected MapDrawHelper(MapViewBase mapView, ServiceLocator context) {
        this.mapView = mapView;
		this.mapContext = context;
	}

    /** Fetches the view's drawer */
    public final void refresh() {
		mapView.getTrafficLayer();
	}

    /** Full layer redraw within view */
    public final void renderLayers(LongIndex tiles, MapGrid viewPort, MapRenderer renderer, MapModel model, Vector features, Connection handler) 
    {
			MapViewWrapper wrapper = new MapViewWrapper(viewPort, false);	
			// A null or empty tile index skips marker loading and label layout, but route ribbons
			// below are still built.
			if (tiles != null && tiles.getCount() > 0) 
			{ 
				MapItem[] items = mapView.getMarkerSet().loadItems(tiles);
				mapView.getTrafficLayer().clipFeatures(items, wrapper, renderer, model,
								(RouteLabelPlacer) handler);
				// Labels are laid out when there are no route features, or when the model reports
				// animated or pressed.
				if (features.size() == 0 || model.isAnimated() || model.isPressed()) 
				{
					LabelChain.layoutLabels(model.getStyle(), mapView, mapContext, wrapper, tiles);
				}
			}

			if (features.size() > 0) 
			{
				// handler must be a RouteLabelPlacer or the cast throws.
				mapView.getTrafficLayer().buildRouteRibbons(features, wrapper,
						model, (RouteLabelPlacer) handler);
			}

	}
    /** Redraw data within current view */
    public final void renderFeatures(LongIndex tiles, MapGrid viewPort, MapRenderer renderer, MapModel model, Vector features, Vector routes, RouteLabelPlacer placer) 
    {
		
		Vector overlays = new Vector();
		if (features.size() > 0) 
		{
			mapView.getTrafficLayer().buildRoutePolylines(routes, viewPort, renderer, overlays, model, placer);
		}

		ObjectList style = model.getStyle();

		if (tiles != null && tiles.getCount() > 0) 
		{
			MapItem[] items = mapView.getMarkerSet().loadItems(tiles);
			mapView.getTrafficLayer().processFeatures(items, viewPort, renderer, style, placer);
		}

		// When model is a MapState, setOverlays passes each element to addFeature, which stores
		// qualifying ones in the style list; clearing the vector afterwards leaves those entries
		// in place.
		model.setOverlays(overlays);
		overlays.removeAllElements();
	}
}
