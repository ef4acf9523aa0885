/*
 * Wraps an Android Bitmap, exposing its size and the raw bitmap, and lets callers clear it to
 * transparent or recycle it once, after which it reports itself recycled.
 */
package com.fenvovel.sdk.framework.image;

import android.graphics.Bitmap;

public class BitmapImage {
	public Bitmap bitmap;
	
	public BitmapImage(Bitmap image){
		bitmap = image;
		if(image == null){
			throw new NullPointerException();
		}
	}
	
	public int getWidth() {
		return bitmap.getWidth();
	}
	
	public int getHeight() {
		return bitmap.getHeight();
	}
	
	public Object getBitmap() {
		return bitmap;
	}
	
	public void erase() {
		if (bitmap != null) {
			bitmap.eraseColor(0x00000000);
		}
	}

    public void recycle() {
		if (bitmap != null) {
			bitmap.recycle();
			// Clearing the field turns later erase and recycle calls into no-ops and makes
			// isRecycled true, while getWidth and getHeight then throw NullPointerException.
			bitmap = null;
		}
    }

    public boolean isRecycled() {
    	return (bitmap == null || bitmap.isRecycled());
    }
}
