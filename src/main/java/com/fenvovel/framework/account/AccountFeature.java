package com.fenvovel.framework.account;

import com.fenvovel.framework.map.features.Feature;

/**
 * Account data and status as a map feature (declared under the name Account until that name was
 * settled on what AppContext hands out). The scale-bar getters are what FeatureLabelRenderer reads
 * off its kind-21 feature: units (0 metric), the scale, the bar's pixel length, the view's height and
 * width, and whether the bar is shown on the map.
 */
public interface AccountFeature extends Feature {
	int getId();
	boolean isActive();
	int getType();
	int getCount();
	int getRevision();
	byte[] getData();
	int getStatus();	
	int getUnits();
	int getScale();
	int getPixelLength();
	int getHeight();
	int getWidth();
	boolean isOnScreen();
}
