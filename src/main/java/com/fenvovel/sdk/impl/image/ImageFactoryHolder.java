package com.fenvovel.sdk.impl.image;

/**
 * ImageFactoryHolder is a singleton to store BitmapImageFactory
 *
 */
public final class ImageFactoryHolder {

	private static final BitmapImageFactory factory = new BitmapImageFactory();

	/**
	 * Return an ImageFactory
	 */
	public static BitmapImageFactory getFactory(){
		return factory;
	}

	private ImageFactoryHolder(){}

}
