package com.fenvovel.map60;

import com.fenvovel.framework.data.HandlePool;
import com.fenvovel.framework.map.FeatureBase;

/**
 * Physical map feature
 */
class BaseFeature extends FeatureBase {

    /** Whether it is editable */
    private boolean editable;

    /** Map text */
    protected String caption;
    protected int[] coords;
    /** Map feature type */
    private byte type =(byte)125;
    protected int lineCount;
    /** Create new feature */
    public BaseFeature() {
	}

    /** Handle type used when releasing points */
    public byte getType() {
        return type;
    }


	/** Release rendering resources */
	@Override
	public void setSource(HandlePool pool) {
		// The handle type comes from setStyle.
		byte handleType = this.getType();
			{
				synchronized (lock) {
					if (points != null) {
						// Each slot is set to -1 after release, so isHidden sees the points as
						// gone while the array stays.
						for (int n = points.length - 1; n >= 0; --n) {
							pool.release(points[n], handleType);
							points[n] = -1;
						}
					}

				}
			}

	}

	@Override
	public void setStyle(byte style) {
		this.type = style;
	}
	
	@Override
	public void setEnabled(boolean value) {
		this.editable = value;
	}

	/** Sort key is the feature kind */
	@Override
	public int getZoom() {
		return this.getKind();
	}

	@Override
	public boolean isHidden() {
		// True when enabled and the points are either not loaded or the first slot is not -1. An
		// empty array counts as released.
		return enabled &&  (points == null || points.length > 0 && points[0] != -1);
	}
	@Override
	public int getPixelSize() {return 8+2;
	}

	@Override
	public String getName() {
		return this.caption;
	}
	@Override
	public boolean isSelectable() {
		return this.isEditable();
	}
	@Override
	public boolean isEditable() 
	{
		return this.editable;
	}
}
