package com.fenvovel.framework.uilite.android;

import android.graphics.Bitmap;

import com.fenvovel.framework.data.ObjectStore;

/**
 * Singleton Bitmap cache class
 * 
 */
public final class BitmapCache {

	/**
	 * Application Bitmap store
	 */
	public ObjectStore cache;
	
	private static BitmapCache instance;
	
	/**
	 * Get singleton instance
	 * 
	 * @return singleton instance
	 */
	public static BitmapCache getInstance() {

		if (instance == null) {
			// Created on first use.
			instance = new BitmapCache();
		}

		return instance;
	}
	
	/**
	 * Null argument constructor
	 */
	private BitmapCache() {

	}
	
	/**
	 * Put bitmap into cache, recycling a different bitmap it replaces
	 * 
	 * @param key
	 *            identify bitmap
	 * @param bitmap
	 *            current bitmap
	 */
	public final void putBitmap(String key, Bitmap bitmap) {
		try {
			// The cache must be assigned before this is called. Otherwise the exception is
			// swallowed and nothing is stored.
			Bitmap old = (Bitmap) cache.put(key, bitmap);

			if (old != null) {

				// Putting the same bitmap again keeps it usable. Only a different replaced bitmap
				// is recycled.
				if (bitmap != old) {
					old.recycle();
				}

			}

		} catch (Exception e) {
			// NOP
		}

	}
}
