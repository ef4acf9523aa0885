package com.fenvovel.traffic;

import com.fenvovel.framework.data.HandlePool;
import com.fenvovel.framework.map.FeatureBase;

/**
 * An abstract traffic item. Extends FeatureBase but inhibits most of the
 * methods.
 */
public abstract class AbstractTrafficItem extends FeatureBase {
	byte key;
	
	public AbstractTrafficItem() {
		this.key = (byte) 126;
	}

	/** @see FeatureBase#setSource */
	@Override
	public final void setSource(HandlePool pool) {
		byte ref = key;

		synchronized (lock) {
			if (points != null) {
				pool.releaseAll(points, ref);
			}
		}
	}

	/** @see FeatureBase#setStyle */
	@Override
	public final void setStyle(byte value) {
		key = value;
	}

	/** @see FeatureBase#setEnabled */
	@Override
	public final void setEnabled(boolean flag) {
		// do nothing;
	}

	/**
	 * Gets the current zoom level
	 * 
	 * @return always 0 for traffic items
	 */
	@Override
	public final int getZoom() {
		return 0;
	}

	/**
	 * Wheher this the feature is locked
	 * 
	 * @return a Boolean flag value
	 */
	@Override
	public boolean isLocked() {
		return true;
	}

	@Override
	public int getPixelSize() {
		return 18;
	}

	@Override
	public final String getName() {
		return null;
	}

	@Override
	public final boolean isSelectable() {
		return false;
	}

	@Override
	public final boolean isEditable() {
		return false;
	}
}
