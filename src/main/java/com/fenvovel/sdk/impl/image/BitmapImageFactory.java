/*
 * Wraps Android Bitmaps in BitmapImage, either by creating a blank bitmap, by wrapping an existing
 * Bitmap object, or by decoding encoded image bytes. create and createFromBytes return null when
 * no bitmap results.
 */
package com.fenvovel.sdk.impl.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import com.fenvovel.sdk.framework.image.BitmapImage;
import com.fenvovel.sdk.framework.image.ImageFactory;

public final class BitmapImageFactory implements ImageFactory {	
	
	/**
	 * Package-private, so instances come from within this package, such as the one
	 * ImageFactoryHolder keeps.
	 */
	BitmapImageFactory() {}
	
	@Override
	public BitmapImage create(int width, int height, int rgb) {
		
		// ARGB_4444 stores each pixel in 2 bytes.
		Bitmap bm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
		if(bm == null)
			return null;
		else
			return new BitmapImage(bm);
	}
	
	@Override
	public BitmapImage createFromObject(Object bmp) {
		return (new BitmapImage((Bitmap)bmp));
	}
	
	@Override
	public BitmapImage createFromBytes(byte[] bytes) {
		Bitmap b;
		// On API level 4 and later, decodes with inPurgeable set, which lets the system reclaim
		// the pixel memory and decode it again when needed.
		if (Integer.parseInt(Build.VERSION.SDK) >= 4) {
		    BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPurgeable = true;
			b = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
		} else
			b = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);

		// BitmapFactory returns null for bytes it cannot decode.
		if (b == null)
			return null;
		else
			return new BitmapImage(b);
	}

}
