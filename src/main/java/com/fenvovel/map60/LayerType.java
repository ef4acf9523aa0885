package com.fenvovel.map60;

/**
 * A BaseFeature that reports fixed values: type 5 and pixel size 8.
 */
final class LayerType extends BaseFeature {

	protected LayerType() {
		super();
	}
	
	@Override
	public final byte getType() {
		return ((byte) 5);
	}

	@Override
	public final int getPixelSize() {
		return 8;
	}

}
