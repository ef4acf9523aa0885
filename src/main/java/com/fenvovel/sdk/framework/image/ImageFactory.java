/*
 * Contract for building BitmapImage instances from a size and colour, from raw bytes, or from
 * another object.
 */
package com.fenvovel.sdk.framework.image;

public interface ImageFactory {
	public BitmapImage create(final int width, final int height, int rgb) ;
	public BitmapImage createFromBytes(final byte[] data);
	public BitmapImage createFromObject(Object obj);
}
