package com.fenvovel.map60;

import com.fenvovel.framework.map.MapLayer;
import com.fenvovel.framework.map.LayerStyle;
import com.fenvovel.framework.ui.Viewport;

/**
 * Map layer instance
 */
public abstract class BaseMapLayer extends LayerStyle implements MapLayer {
	protected boolean visible = true;
	/** Left and top of the last drawn bounds (width and height are LayerStyle's), which touches are tested against. */
	protected int x;
	protected int y;
	/** Which layer this is: each kind sets its own, and the owner may set another before adding it. */
	public int layerId;
	protected int layerType;
	protected int zOrder;
	public BaseMapLayer() {
	}
	/** Paints this layer; does nothing by default */
	public void paint(Viewport v) {
	}
	/** Set the visibility of this layer */
	public final void setVisible(boolean v) {
		visible = v;
	}

	@Override
	public boolean isVisible() {
		return visible;
	}

	public final void setX(int x) {
		this.x = x;
	}

	public final void setY(int y) {
		this.y = y;
	}

	public final void setWidth(int width) {
		this.width = width;
	}

	public final void setHeight(int height) {
		this.height = height;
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
