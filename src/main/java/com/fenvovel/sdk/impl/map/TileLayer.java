package com.fenvovel.sdk.impl.map;

import com.fenvovel.cache.intcache.IntLruCache;
import com.fenvovel.cache.intcache.LongArrayList;
import com.fenvovel.framework.util.GeoMath;
import com.fenvovel.sdk.api.map.MapEngine;
import com.fenvovel.sdk.framework.image.BitmapImage;
import com.fenvovel.sdk.framework.map.CanvasPainter;
import com.fenvovel.sdk.framework.map.MapModel;
import com.fenvovel.sdk.framework.map.MapTile;
import com.fenvovel.sdk.framework.map.Viewport;
import com.fenvovel.sdk.framework.map.decoration.AbstractDecoration;
import com.fenvovel.sdk.framework.map.decoration.Decoration;
import java.util.Vector;

public final class TileLayer extends DecorationLayer implements com.fenvovel.sdk.framework.map.MapLayer {
	
	private int[][]       tileRects;
	private BitmapImage[] tiles;
	private int           tileCount;
	private IntLruCache   cache;
	
	public TileLayer(MapEngine mapEngine){
		super(mapEngine);
		tileRects = new int[64][7];
		tiles = new BitmapImage[tileRects.length];
		// initialize to a large number.
		cache = new IntLruCache(128);
	}

	private void drawPlaceholder(CanvasPainter canvasPainter,int x, int y) {
		if(mapEngine.newImageBuffer() != null && mapEngine.newImageBuffer().getBitmap() != null){
			// draw the place holder image
			canvasPainter.drawImageAligned(mapEngine.newImageBuffer(), x, y, 20);
		}else{
			// draw 'loading'
			canvasPainter.setColor(0xff000000 | mapEngine.getColor());
			canvasPainter.fillRect(x, y, BaseMapView.getTileSize(), BaseMapView.getTileSize());
			canvasPainter.setColor(0xff808080);
			canvasPainter.strokeRect(x, y, BaseMapView.getTileSize(), BaseMapView.getTileSize());
			canvasPainter.setColor(0xffa0a0a0);
			canvasPainter.drawText("Loading",
					x + BaseMapView.getTileSize() / 2, y + BaseMapView.getTileSize() / 2, 17);
		}
	}

	private void growArrays() {
        int n = tileRects.length<<1;
        int[][] rcTmp = new int[n][7];
        for(int i=0; i<tileCount; i++){
            System.arraycopy(tileRects[i],0,rcTmp[i],0,tileRects[i].length);
        }
        tileRects = rcTmp;
        BitmapImage [] tmp = new BitmapImage[n];
        System.arraycopy(tiles,0,tmp,0,tiles.length);
        tiles = tmp;
    }

	@Override
	public final Decoration findDecoration(int x, int y) {
		return null;
	}

	@Override
	public final void setViewport(CanvasPainter canvasPainter){
        super.setViewport(canvasPainter);
        clearCache();
    }
	
	@Override
	public final void setView(CanvasPainter canvasPainter, Viewport oView, boolean isPanning) {
    }

	
	
	public final void paintTiles(CanvasPainter canvasPainter, boolean step3) {
		try{
            for (int i=0; i<tileCount; i++) {
                // draw buffered tiles first...
                if (tiles[i] != null && tiles[i].getBitmap() != null) {
                    // get placeholder image for tile not loaded.
                	if(tileRects[i][4]==0 && step3){
                		drawPlaceholder(canvasPainter,tileRects[i][0], tileRects[i][1]);
                    }
                    
                    // clip tiles that are still loading to their cell
                	if (tileRects[i][4]==0)  {
                        canvasPainter.clipRect(tileRects[i][0], tileRects[i][1], tileRects[i][2], tileRects[i][3]);
                    }
    
                    canvasPainter.drawImageAligned(tiles[i], tileRects[i][0] - tileRects[i][5], tileRects[i][1]
                            - tileRects[i][6], 20);
                    
                 
                    if (tileRects[i][4]==0) {
                        canvasPainter.restore();
                    }
                } else if (step3) {
                    // get placeholder image for tile not loaded.
                    drawPlaceholder(canvasPainter,tileRects[i][0], tileRects[i][1]);
                }            
            }
        }catch(Throwable e){}
	}
    
    /**
     * Render the tile set.
     *    1. we use loading tile when there is no cache.
     *    2. we use last tile when there is no load yet.
     * @param viewport
     * @param tileKeys
     * @param levelOfDetail
     */
	@Override
	public final void render(Viewport viewport, LongArrayList tileKeys, int levelOfDetail) {
		try{
            tileCount = 0;		
            MapModel model = dataSource.getTileListener();
            long tileKey = tileKeys.get(0);
            // the key's X is its row and its Y its column (screen x), as the other layers read them
            int n = TileMath.extractX(tileKey);
            int m = TileMath.extractY(tileKey);
            int y0 = TileMath.shiftLeftByLevel(n, levelOfDetail);
            int x0 = viewport.toMapX(TileMath.shiftLeftByLevel(m, levelOfDetail));
            int y1 = viewport.toMapY(y0);
            IntLruCache cache = this.cache;  // cache mapTiles
            for(int i=0; i< tileKeys.size(); i++) {
                BitmapImage img = null;
                boolean isLoading = false;
                int offsetHCut = 0;
                int offsetVCut = 0;
                
                // 1. if the mapTile is already in the cache, use it.
                img = (BitmapImage)cache.get(tileKeys.get(i));
                
                tileKey = tileKeys.get(i);
                if(img == null){
                    // 2. try to find the mapTile in the tile model
                    MapTile t = model.getTile(tileKey);
                    if(t!=null){
                        byte[] data = t.getData();
                        if(data!=null) {
                            // 3. tile data is ready, create the image.
                            try{
                            	img = mapEngine.imageFactory.createFromBytes(data);
                            }catch(OutOfMemoryError e){  
                            	// No memory
                            	System.out.println("#### No memory to create a map tile, call GC and retry!");
                            	mapEngine.stop();
                            	System.gc();
                            	GeoMath.sleepBriefly(100);
                            	try{
                                	img = mapEngine.imageFactory.createFromBytes(data);
                            	}catch(OutOfMemoryError e1){
                                	System.out.println("#### No memory to create a map tile, retry failed");
                            	}
                            }
                            if(img!=null){
                            	try{
	                                BitmapImage oImgOld = (BitmapImage)cache.put(tileKey, img);
	                                if(oImgOld!=null){
	                                	// test if oImgOld will be used this time. dispose it if not.
	                                	boolean used = false;
	                                	for (int k = 0; k < tileCount; k++) {
	                                		if(tiles[k] == oImgOld){
	                                			used = true;
	                                			break;
	                                		}
	                                	}
	                                	if(!used) {
	                                		oImgOld.recycle(); // release it
	                                	}
	                                }
                            	}catch(Exception e){}
                            }
                        }else{
                        	mapEngine.ready = false;
                        }
                    }else{
                        isLoading = true;
                        // look for a tile held from an earlier load
                        Object oTmp = mapEngine.heldTiles.get(new Long(tileKey));
                        if(oTmp instanceof TileImageHolder){
                        	// return the holding tile if there is. (we will hold the first loaded tile)
                        	TileImageHolder holder = (TileImageHolder)oTmp;
	                    	// this will last longer than the cache entry.
	                        img = holder.image;
	                        offsetHCut = holder.tileX;
	                        offsetVCut = holder.tileY;
                        }
                        mapEngine.ready = false;
                    }
                }
                // it's possible that we can't find a tile, place holder will be drawn.
                // the holding tile is only kept while loading is still required.
                if(!isLoading){
                    Object oTmp = mapEngine.heldTiles.remove(new Long(tileKey));
                    if(oTmp !=null){
                		if(mapEngine.heldTiles.size() == 0 && oTmp instanceof TileImageHolder){
                			((TileImageHolder)oTmp).release(); // release last tile image we were holding.
                		}
                	}
                }
                
                if(tileCount>=tileRects.length) growArrays();
                tileRects[tileCount][5] = offsetHCut;
                tileRects[tileCount][6] = offsetVCut;
                int tileCol = TileMath.extractX(tileKey);
                int y = (TileMath.extractY(tileKey) - m) * BaseMapView.getTileSize();
                int x = (tileCol - n) * BaseMapView.getTileSize();
                int top = y+x0;
                int left = x+y1;
                
                // set it for placeholder even if img == null
                if(img != null && img.getBitmap() != null){
                    tiles[tileCount] = img;
                    tileRects[tileCount][0] = top;
                    tileRects[tileCount][1] = left;
                    tileRects[tileCount][2] = isLoading ? BaseMapView.getTileSize() : img.getWidth();
                    tileRects[tileCount][3] = isLoading ? BaseMapView.getTileSize() : img.getHeight();
                    if(isLoading){
                    	tileRects[tileCount][4] = 0;
                    }else {
                    	tileRects[tileCount][4] = 1;
                    }
                }else{
                   // no tile data, skip
                    tiles[tileCount] = null;
                    tileRects[tileCount][0] = top;
                    tileRects[tileCount][1] = left;
                    tileRects[tileCount][4] = 2;
                    mapEngine.ready = false;
                }
                tileCount++;
            }
        }catch(Throwable e){}
    }

	public final void clearCache() {
		synchronized(cache) {
			Vector oImgs = cache.values();
			cache.clear();
			if(mapEngine.getUiPoster()!=null) {
				mapEngine.getUiPoster().post(new ImageRecycler(oImgs));
			}else {
				for(int m=0; m<oImgs.size(); m++) {
					Object o = oImgs.elementAt(m);
					if (o instanceof BitmapImage) {
						((BitmapImage) o).recycle();
					}
				}
			}
		}
	}
	public final void setCacheSize(int size){
		if(cache==null ||cache.capacity!=size){
			cache = new IntLruCache(size);
		}
	}

	@Override
	public final boolean isVisibleAt(int x, int y) {
		try {
			for(int i=0; i<tileCount; i++){
				if(AbstractDecoration.contains(tileRects[i][0], tileRects[i][1], tileRects[i][0]+tileRects[i][2],
						tileRects[i][1]+tileRects[i][3], x, y) && tileRects[i][4] == 1){
					return true;
				}
			}
		} catch (Exception e) {
		}
		return false;
	}
	
	@Override
	public final void release() {
		if(tiles!=null){
			// 1. recycle the tile images to pool
			if(mapEngine.getUiPoster()!=null) {
				Vector oImgs = new Vector();
				for(int i=0; i<tiles.length; i++) {
					if(tiles[i]!=null){
                    	oImgs.addElement(tiles[i]);
                    	tiles[i] = null;
                    }
				}
				mapEngine.getUiPoster().post(new ImageRecycler(oImgs));
			}else {
				for(int m=0; m<tiles.length; m++) {
                    if(tiles[m]!=null){
                        tiles[m].recycle();
                        tiles[m] = null;
                    }
                }
			}
		}
		
		// 2. call super's release method for decoration model.
        super.release();
	}
}
