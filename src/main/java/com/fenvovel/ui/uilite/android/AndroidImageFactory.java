package com.fenvovel.ui.uilite.android;

/**
 * An image factory that can also scale a decoded image to the device's screen.
 * UiComponentFactory is the one implementation.
 */
public interface AndroidImageFactory {
	/**
	 * Decodes the image bytes and scales and crops the bitmap to the screen.
	 * @param buffer encoded image
	 * @param interfaceId the image's id
	 * @return the scaled bitmap
	 */
	Object scaleBitmap(byte[] buffer, int interfaceId);
}
