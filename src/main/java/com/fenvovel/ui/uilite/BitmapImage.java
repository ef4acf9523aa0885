package com.fenvovel.ui.uilite;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.fenvovel.framework.data.BitOps;
import com.fenvovel.framework.ui.Display2;
import com.fenvovel.framework.ui.Graphics;
import com.fenvovel.framework.ui.ScriptHandle;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.framework.uilite.android.ScreenHelper;

/**
 * Display2 backed by an Android Bitmap, with an optional source to reload it after recycling.
 */
public final class BitmapImage implements Display2 {
	private ScriptHandle source;
	private BitOps dataContext;
	private Toolkit host;
	private Bitmap bitmap;
	private CanvasGraphics graphics;
	private String imageName;
	private boolean dropped;

    protected BitmapImage(
            int width,
            int height,
            BitOps dataContext,
            Toolkit host) {
        this.dataContext = dataContext;
		this.host = host;
		bitmap = ScreenHelper.getInstance().createBitmap(width,height);
    }
    
    public BitmapImage(
            Bitmap image,
            BitOps dataContext,
            Toolkit host) {
            this.dataContext = dataContext;
    		this.host = host;
    		this.bitmap = image;
    }

    protected BitmapImage(
            byte[] rawData,
            String key,
            BitOps dataContext,
            Toolkit host) {
        this.dataContext = dataContext;
		this.host = host;
		this.imageName  = key;
		bitmap = ScreenHelper.getInstance().decodeBitmap(rawData, key);
	}

	@Override
	public final Object getCanvas() {
         // A recycled bitmap, or one dropped by refresh, is reloaded lazily. The source may return
         // a Bitmap or another Display2; one that never had a bitmap does not reload, so a failed
         // decode cannot recurse.
         if ( (bitmap == null ? dropped : bitmap.isRecycled()) && source!= null ) {
    		 graphics = null;
    		 Object loaded = source.load();
    		 if ( loaded instanceof Bitmap)
    			 bitmap = (Bitmap)loaded;
    		 else if (loaded instanceof Display2)
    			 bitmap = (Bitmap)((Display2)loaded).getCanvas();
    	 }
    	 return bitmap;
	}
	
	@Override
	public final void attach(ScriptHandle source) {
		this.source = source;
	}

	@Override
	public final int getWidth() {
		// Reports 0 when there is no bitmap.
		return bitmap == null ? 0 : bitmap.getWidth();
	}

	@Override
	public final int getHeight() {
		return bitmap == null ? 0 : bitmap.getHeight();
	}

	@Override
	public final Graphics getGraphics() {
        if ( bitmap == null)
        	return null;
        // The graphics object is created once per loaded bitmap and bound to it.
        if ( graphics == null) {
        	graphics =  new CanvasGraphics(dataContext, host);
        	Canvas canvas = new Canvas(bitmap);
        	graphics.setTarget(canvas);
        }
        return graphics;
	}

	@Override
	public final void refresh() {
		if ( bitmap !=null) {
			// Recycles and drops the bitmap. getCanvas then reloads it from an attached source,
			// else returns null, and isActive returns true.
			bitmap.recycle();
			bitmap = null;
			dropped = true;
		}		
	}

	@Override
	public final boolean isActive() {
		// True when there is no bitmap or it has been recycled.
		return bitmap == null || bitmap.isRecycled();
	}

}
