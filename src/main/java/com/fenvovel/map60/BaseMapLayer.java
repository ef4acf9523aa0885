package com.fenvovel.map60;

import com.fenvovel.framework.map.MapLayer;
import com.fenvovel.framework.map.LayerStyle;
import com.fenvovel.framework.ui.Viewport;

/**
 * Map layer instance
 */
public abstract class BaseMapLayer extends LayerStyle implements MapLayer {
	protected boolean visible = true;
	public BaseMapLayer() {
	}
	/** Paints this layer; does nothing by default */
	public void paint(Viewport v) {
	}
	/** Set the visibility of this layer */
	public final void setVisible(boolean v) {
		visible = v;
	}
	

    /**
     * Every layer reports the same fixed pixel size of 31.
     */
    @Override
    public final int getPixelSize() { return 31; }
    /**
     * Returns false whatever the visible flag holds; subclasses may override this.
     */
    @Override
	public boolean isEnabled() {
		return false;
	}
    /** Layers take input through accepts, not through focus. */
    @Override
	public boolean isFocusable() {
		return false;
	}
}
