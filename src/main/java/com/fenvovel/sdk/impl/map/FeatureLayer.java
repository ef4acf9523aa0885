package com.fenvovel.sdk.impl.map;

import java.util.Hashtable;

import com.fenvovel.cache.intcache.LongArrayList;
import com.fenvovel.sdk.api.map.MapEngine;
import com.fenvovel.sdk.framework.map.CanvasPainter;
import com.fenvovel.sdk.framework.map.MapModel;
import com.fenvovel.sdk.framework.map.MapOverlayListener;
import com.fenvovel.sdk.framework.map.MapTileLayer;
import com.fenvovel.sdk.framework.map.Viewport;
import com.fenvovel.sdk.framework.map.decoration.Decoration;
import com.fenvovel.sdk.framework.map.decoration.TextDecoration;

/**
 * Provides a map layer with interactive decorations generated on demand from
 * vector tile content.
 */
public final class FeatureLayer extends DecorationLayer implements MapOverlayListener {
	/* Zoom level above which action 7 is disabled. */
	private static int zoomLimit = 14;
	
	/* Enabled state per action id. */
	private Hashtable visibility = new Hashtable();
	
	/* Engine values stored when the decorations were last collected. */
	private int lastWidth, lastHeight; 
	
	/**
	 * Creates a feature overlay based on a vector data layer.
	 * 
	 * @param engine the engine
	 */ 
	public FeatureLayer(MapEngine engine) {
		super(engine);
	}
	
	/* (non-Javadoc)
	 * @see com.fenvovel.sdk.impl.map.DecorationLayer#findDecoration(int, int)
	 */
	@Override
	public final Decoration findDecoration(int px, int py) {
		TextDecoration deco = null;
		for (int i = getCount() - 1; i >= 0; i--) {
			deco = (TextDecoration) getDecorationAt(i);
			// Disabled actions are skipped before hit-testing. Walking from the end makes the
			// last-added decoration win.
			if (!isEnabledAt(deco.getAlignment()) || !deco.isVisible()) continue;
			if (deco.contains(px, py)) return deco;
		}
		return null;
	}

	@Override
	public final void onVisibilityChanged(int intActionId, boolean blnVisible) {
		// action 7 stays disabled above the zoom limit
        if (intActionId == 7 && this.mapEngine.getZoom() > zoomLimit) {
			// The stored false persists after zooming back in, until another visibility change for
			// action 7 arrives.
			visibility.put(new Integer(intActionId), new Boolean(false));
        } else {
			visibility.put(new Integer(intActionId), new Boolean(blnVisible));
        }
	}

	@Override
	public final void setView(CanvasPainter g, Viewport vp, 
            boolean cubic) {
		// draw only up to the zoom limit and while the engine values are unchanged
		if (this.mapEngine.getZoom() > zoomLimit) return;
        
		// lastWidth and lastHeight are 0 until the first onViewportChanged, so nothing is drawn
		// before then unless the engine size is also 0.
		if (this.mapEngine.getWidth() != lastWidth  || this.mapEngine.getHeight() != lastHeight) return;
        
		for (int i = 0; i < decorations.size(); i++) {
			TextDecoration deco = (TextDecoration) decorations.elementAt(i);
			boolean enabled = isEnabledAt(deco.getAlignment());
			if (!deco.isVisible() || !enabled) continue;
			// cubic selects the pass. An active decoration draws when cubic is false if not
			// selected (highlighted), and when cubic is true if selected, so it lands on top.
			// Inactive decorations follow the reverse.
			boolean intHl = deco.isActive() == cubic;
			if (deco.isSelected() == intHl) deco.draw(g, vp);			
		}
	}

	@Override
	public final void onViewportChanged(Viewport vp, 
            LongArrayList keys) {
		// The list is cleared and the size recorded first, so a null or empty key list leaves the
		// layer empty but drawable.
		decorations.removeAllElements();
		lastWidth = this.mapEngine.getWidth();
		lastHeight = this.mapEngine.getHeight();
		
        if (keys == null || keys.size() == 0) {
        		// tile not found
        		this.mapEngine.ready = false;
            return;
        }
		// dataSource must be set by the time keys arrive.
		MapModel tileNode = this.dataSource.getTileListener();
		
		// Holds a pixel size, not a shift; for example shift 8 gives 256. getCoveringKeys divides
		// the two sizes.
		int newMapSizeShift = TileMath.shiftToSize(this.mapEngine.getTileSizeExponent());
		int baseMapSizeShift = TileMath.shiftToSize(TileMapView.DEFAULT_ZOOM_LEVEL);
		for (int i = 0; i < keys.size(); i++) {
			long key = keys.get(i);
            int x = TileMath.extractX(key);
            int y = TileMath.extractY(key);
            int curLevel = TileMath.extractLevel(key);
            x = TileMath.shiftLeftByLevel(x, curLevel);
            y = TileMath.shiftLeftByLevel(y, curLevel);
            
            // swap x & y
        	int pixelX = vp.toMapX(y);
        	int pixelY = vp.toMapY(x);
        	if (!this.mapEngine.getScreenArea().contains(pixelX, pixelY)) continue;
        	// Each key is split into n * n sub-keys, where n = new size / base size. For example,
        	// 256 over 128 gives 2 * 2 = 4 sub-keys; a smaller new size gives n = 1.
        	if (this.mapEngine.getTileSizeExponent() != TileMapView.DEFAULT_ZOOM_LEVEL) { // custom zoom level
                long[] subKeys = TileMath.getCoveringKeys(key, newMapSizeShift, baseMapSizeShift);                
                if (subKeys == null || subKeys.length <= 0) continue;
                for (int j=0; j<subKeys.length; j++) {
            		MapTileLayer tileLayer = (MapTileLayer) tileNode.getTile(subKeys[j]);
                    
            		if (tileLayer == null) {
                    	// tile not found
                    	this.mapEngine.ready = false;
                    	continue;
                	}
                    
                    TextDecoration[] decos = tileLayer.getDecorations(
                    		this.mapEngine, this.mapEngine.decorationFactory);
					
                    if (decos == null || decos.length <= 0) continue;
                    
                    for (int k=0; k<decos.length; k++) {
                    	// Decorations come from the tile's cached array, so setScreenPosition
                    	// changes objects that later calls return again.
                    	int latitude = TileMath.mercatorToLatitude(decos[k].getX());   
                    	// decos lat, long ->> y, x
                    	pixelX = vp.toMapX(TileMath.degreesToPixel(decos[k].getY()));
                    	pixelY = vp.toMapY(latitude); 
                		decos[k].setOffset(pixelX, pixelY);
                		decorations.addElement(decos[k]);
                	}
                } 
        	} else {
        		MapTileLayer tileLayer = (MapTileLayer) tileNode.getTile(key);
                
        		if (tileLayer == null) {
                	// tile not found
                	this.mapEngine.ready = false;
                	continue;
            	}
                
                TextDecoration[] decos = tileLayer.getDecorations(
                		this.mapEngine, this.mapEngine.decorationFactory);
                
                if (decos == null || decos.length <= 0) continue;
                
                for (int k=0; k<decos.length; k++) {
                	int latitude = TileMath.mercatorToLatitude(decos[k].getX());   
                    // decos lat, long ->> y, x
            		pixelX = vp.toMapX(TileMath.degreesToPixel(decos[k].getY()));
            		pixelY = vp.toMapY(latitude); 
            		decos[k].setOffset(pixelX, pixelY);
            		decorations.addElement(decos[k]);
            	}
        		
        	}
		}
	}

	/**
	 * Determines whether a map action is enabled.
	 * 
	 * @param intActionId an action id.
	 * @return true, if the action is enabled or has no stored state
	 */
	@Override
	public final boolean isEnabledAt(int intActionId) {
		// action 7 stays disabled above the zoom limit
        if (intActionId == 7 && this.mapEngine.getZoom() > zoomLimit) {
			// Querying action 7 above the zoom limit reports false without storing it.
			return false;
        }
        
		Object o = visibility.get(new Integer(intActionId));
		// Actions with no stored state count as enabled.
		return o == null ? true : ((Boolean) o).booleanValue();
	}
}
