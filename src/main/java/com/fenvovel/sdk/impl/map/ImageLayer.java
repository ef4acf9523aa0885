/*
 * Draws each tile from a list either as a raster image decoded from its bytes or as colored
 * polylines from a vector tile, skipping tiles whose position falls outside the engine's screen
 * area. Both kinds share one LRU cache keyed by tile id, holding BitmapImage or DecoratedTile
 * entries. The cache is created lazily and replaced when cacheSize changes. A missing tile or
 * undecodable data clears the engine's ready flag. A new painter empties the cache, and its images
 * go either to a posted ImageRecycler or are recycled at once.
 */
package com.fenvovel.sdk.impl.map;

import java.util.Vector;

import com.fenvovel.cache.intcache.IntLruCache;
import com.fenvovel.framework.util.GeoMath;
import com.fenvovel.sdk.api.map.MapEngine;
import com.fenvovel.sdk.framework.image.BitmapImage;
import com.fenvovel.sdk.framework.image.ImageFactory;
import com.fenvovel.sdk.framework.map.CanvasPainter;
import com.fenvovel.sdk.framework.map.MapOverlay;
import com.fenvovel.sdk.framework.map.MapTileLayer;
import com.fenvovel.sdk.framework.map.PathRenderer;
import com.fenvovel.sdk.framework.map.TileLoader;
import com.fenvovel.sdk.framework.map.Viewport;
import com.fenvovel.sdk.framework.map.decoration.Decoration;

/**
 * Draws raster image tiles and vector tile shapes on the map view.
 */
public class ImageLayer extends DecorationLayer implements MapOverlay {
    /**
     * When this differs from the current cache's capacity, ensureImageCache replaces the cache
     * with a new, empty one.
     */
    int cacheSize = 64;
    private IntLruCache imageCache;
	
    public ImageLayer(MapEngine engine) {
		super(engine);
	}

    /**
	 * Lazily creates the image cache and recreates it when the configured
	 * cache size has changed.
	 * 
	 * @return the image cache
	 */
	private IntLruCache ensureImageCache() {
		if (imageCache == null || imageCache.capacity != cacheSize)
			imageCache = new IntLruCache(cacheSize);
		return imageCache;
	}

	@Override
	public final Decoration findDecoration(int px, int py) {
		return null;
	}

	@Override
	public final void setViewport(CanvasPainter renderer) {
		super.setViewport(renderer);
		releaseImages();
	}

	@Override
	public void drawOverlay(CanvasPainter g, Viewport vp, 
            Vector tileImages) {
		// A null or empty list counts as missing tiles: the engine is marked not ready and nothing
		// is drawn.
		if (tileImages == null || tileImages.size() == 0) {
			this.mapEngine.ready = false;
			return;
		}
		g.setAntiAlias(true);
    	PathRenderer p2D = null;
        for (int i = 0; i < tileImages.size(); i++) {
        	MapTileLayer tileLayer = (MapTileLayer)tileImages.elementAt(i);
            if (tileLayer == null) {
            	// tile not found
            	this.mapEngine.ready = false;
            	continue;
        	}	
        	// The id is a packed tile key whose x and y are scaled up by the tile's priority plus
        	// TileMath's shift. They are then swapped on conversion, so key y feeds toMapX and key
        	// x feeds toMapY.
        	long levelKey = tileLayer.getId();
        	int curLevel = tileLayer.getPriority();
            int x = TileMath.extractX(levelKey);
            int y = TileMath.extractY(levelKey);
            x = TileMath.shiftLeftByLevel(x, curLevel);
            y = TileMath.shiftLeftByLevel(y, curLevel);
        	int sx = vp.toMapX(y);
        	int sy = vp.toMapY(x);
        	if (!mapEngine.getScreenArea().contains(sx, sy)) continue;
            
        	// A dirty tile is drawn as a raster image: a cached BitmapImage is reused, otherwise
        	// the tile bytes are decoded and the result is cached.
        	if (tileLayer.isDirty()) {
        		IntLruCache cache = ensureImageCache();
        		BitmapImage rasterImage = null;
        		Object cached = cache.containsKey(levelKey) ? cache.get(levelKey) : null;
        		if (cached instanceof BitmapImage) {
        			rasterImage = (BitmapImage)cached;
        		} else {
        			ImageFactory imageFactory = this.mapEngine.getImage();
            		byte[] bytes = tileLayer.getData();
            		if (bytes != null) {
            			try {
            				rasterImage = imageFactory.createFromBytes(bytes);
            			} catch (OutOfMemoryError err) {
            				this.mapEngine.stop();
            				Runtime.getRuntime().gc();
            				GeoMath.sleepBriefly(100);	                  		
            				try {
            					rasterImage = imageFactory.createFromBytes(bytes);
            				} catch (OutOfMemoryError err2) {
            				}
            			}
            		}
        			if (rasterImage != null) {
        				try {
        					// put returns the entry previously stored under this key, and that
        					// entry is recycled; an exception from the cache is ignored and the
        					// image is still drawn.
        					BitmapImage last = (BitmapImage) cache.put(levelKey, rasterImage);
            				if (last != null) last.recycle();
                		} catch (Exception err) {}
            		} else {
            			// tile data not found
            			this.mapEngine.ready = false;
            		}
            	}
        		if (rasterImage != null) g.drawImageAligned(rasterImage, sx, sy, 0x14);
        	} else {
        		if (p2D == null) {
                    // The renderer is fetched once per call, and only when the first vector tile
                    // is reached.
                    p2D = g.asRenderer();
                    this.mapEngine.getViewWidth();
                    this.mapEngine.getViewHeight();
                }
                
        		// vector tiles
        		TileLoader viewport = null;
        		if (this.dataSource != null) viewport = 
        				this.dataSource.getViewport();
				IntLruCache cache = ensureImageCache();
        		DecoratedTile ly = null;
        		// Vector tiles reuse a cached DecoratedTile; otherwise the data source's loader
        		// rebuilds one from the tile, and with no data source nothing is drawn for it.
        		Object cached = cache.containsKey(levelKey) ? cache.get(levelKey) : null;
        		if (cached instanceof DecoratedTile) {
        			ly = (DecoratedTile)cached;
        		} else {
        			if (viewport != null) {
        				ly = (DecoratedTile)viewport.reload(tileLayer);
        				if (ly != null) 
        					try {cache.put(levelKey, ly);} catch (Exception err) {}
        			}
        		}
        		if (ly != null) {
                	PolylineShape[] shapes = ly.getShapes();
                	if (shapes != null && shapes.length > 0) {
                		for (int k = 0; k < shapes.length; k++) {
                			int color = colorForZoom(shapes[k].getType());   
                    		int[] cs = shapes[k].getCoordinates();
                    		if (cs != null) {
                    			int cslen = cs.length;
                    			int[] mapCoords = new int[cslen];
    							// cs must hold x, y pairs of even length. Converted points go into
    							// mapCoords, and the shape's own array is left unchanged.
    							for (int j = 0; j < cslen; j += 2) {
    								mapCoords[j] = vp.toMapX(cs[j]);
    								mapCoords[j + 1] = vp.toMapY(cs[j + 1]);
    							}
                    			p2D.drawPolyline(mapCoords, 4, color);
                    		}
                    	}
                	}
            	}        		
        	}
    	}
    }

	@Override
	public final void setView(CanvasPainter g, 
            Viewport vp, boolean cubic) { 
	}

	/**
	 * Returns the ARGB line color for a shape type value.
	 * 
	 * @param zoom the shape type value
	 * @return the line color
	 */
	protected int colorForZoom(int zoom) {
		// Thresholds are exclusive: type 250 gives the first color, 150 the second, and 120 or
		// lower, including negatives, the third.
		if (zoom > 200) return 0x9900FF00;
		if (zoom > 120) return 0x99FF9900;

		return 0x99FF0000;
	}

	/**
	 * Clears all images in cache for garbage collection. Note: The images must
	 * not be referenced anywhere else to be recycled.
	 */
	public final void releaseImages() {
		IntLruCache cache = ensureImageCache();
		// Taking the values and clearing the cache happen under the cache's lock as one step.
		// Without a UI poster only BitmapImage entries are recycled here, and DecoratedTile
		// entries are just dropped.
		synchronized (cache) {
			Vector images = cache.values();
			cache.clear();
			if (mapEngine.getUiPoster() != null)
				mapEngine.getUiPoster().post(new ImageRecycler(images));
			else {
				for (int i = 0; i < images.size(); i++) {
					Object entry = images.elementAt(i);
					if (entry instanceof BitmapImage)
						((BitmapImage) entry).recycle();
				}
			}
		}
	}
}
