/*
 * Abstract factory for the map stack. Subclasses supply the canvas renderer, tile loader and map
 * engine, while this class builds Viewport instances and picks a layer implementation from a
 * numeric view id. getViewport and createLayer are final aliases that delegate to the overridable
 * createViewport and createMapView. Subclasses therefore change behaviour by overriding those two.
 */
package com.fenvovel.sdk.framework.map;

import com.fenvovel.framework.account.AccountFeature;
import com.fenvovel.sdk.api.map.MapComponent;
import com.fenvovel.sdk.api.map.MapEngine;
import com.fenvovel.sdk.framework.map.decoration.DecorationFactory;
import com.fenvovel.sdk.impl.map.DecorationList;
import com.fenvovel.sdk.impl.map.FeatureLayer;
import com.fenvovel.sdk.impl.map.ImageLayer;
import com.fenvovel.sdk.impl.map.TileLayer;

public abstract class MapFactory {

    public abstract CanvasPainter createRenderer(Object canvas, Object paint);

    public abstract TileLoader createTileLoader(MapEngine engine, int maxTileLevel);

    public abstract MapEngine createMap(Renderable root, AccountFeature account, DecorationFactory itemsFactory,
            Object mapData);

    public Viewport createViewport() {
    	return new Viewport();
    }

    /** The name the route summary uses for createViewport. */
    public final Viewport getViewport() {
        return createViewport();
    }

    /** The name the route summary uses for createMapView. */
    public final MapComponent createLayer(int viewId, MapEngine map) {
        return createMapView(viewId, map);
    }
    
    /**
     * Ids 1 to 4 select the tile, image, feature and decoration layers. Any other id, or a
     * constructor that throws, yields null, so callers must check the result.
     */
    public MapComponent createMapView(int viewId, MapEngine map) {
        switch (viewId) {
            case 2:
                try {
                    return new ImageLayer(map);
                } catch (Throwable t) {
                    // creation failed, null is returned
                }
                // Each break falls through to the shared null return at the end.
                break;

            case 1:
                try {
                    return new TileLayer(map);
                } catch (Throwable t) {
                    // creation failed, null is returned
                }
                break;

            case 3:
                try {
                    return new FeatureLayer(map);
                } catch (Throwable t) {
                    // creation failed, null is returned
                }
                break;
            // Last case, so a failed construction reaches the null return without a break.
            case 4:
            	try {
            		return new DecorationList(map);
            	} catch (Throwable t) {
            		// creation failed, null is returned
            	}
        }

        return null;
    }
}
