/*
 * Places one icon, looked up by styleId, on the map at a position worked out from an alignment bit
 * mask and two offsets. The inherited width and height fields hold those offsets; computeX and
 * computeY turn them into coordinates, and render draws the image there only while refreshImage
 * finds it non-null. equals and hashCode use the same four fields, so overlays with equal settings
 * match.
 */
package com.fenvovel.map60;

import com.fenvovel.framework.map.LayerStyle;
import com.fenvovel.framework.map.features.FeatureRenderer;
import com.fenvovel.framework.ui.Display2;
import com.fenvovel.framework.ui.Graphics;

public class MapOverlay extends LayerStyle implements FeatureRenderer {

	/**
	 * The default 20 sets bits 16 and 4, so both offsets are measured from the top-left corner.
	 */
	protected int alignment = 20;
	protected Display2 image;
	protected boolean visible = true;
	private int styleId;

	MapOverlay(FeatureLabelRenderer context, int number, int align) {
		styleId = number;
		alignment = align;
		image = context.getIcon(styleId);
	}

	final MapOverlay setDefaultOffset(int x, int y) {
		width = 3;
		height = 3;
		return this;
	}

	@Override
	public void render(Graphics gc, int mapWidth, int mapHeight) {
		if (isShowing()) {
			gc.drawImage(image, computeX(mapWidth), computeY(mapHeight), alignment);
		}
	}

	@Override
	public final void setOpacity(int level) {
		// The level is stored as the x offset that computeX reads; setMargin likewise writes the y
		// offset.
		width = level;
	}

	@Override
	public final int getMargin() {
		return -1;
	}

	@Override
	public final void setMargin(int margin) {
		height = margin;
	}

	@Override
	public final void setDepth(int depth) {
	}

	@Override
	public final int getWidth() {
		return width;
	}

	@Override
	public final void setLength(int length) {
	}

	@Override
	public final int getHeight() {
		return height;
	}

	// alignment bit 4 keeps the offset, bit 1 centres it, otherwise it is taken from the far edge
	public final int computeX(int width) {
		// With map width 240 and offset 3, bit 4 gives 3, bit 1 gives 123, and neither gives 237.
		if ((alignment & 4) != 0) {
			return this.width;
		} else {
			if ((alignment & 1) != 0) {
				return width / 2 + this.width;
			} else {
				return width - this.width;
			}
		}
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		} else if (!(obj instanceof MapOverlay)) {
			return false;
		}
		MapOverlay ovlr = (MapOverlay) obj;
		return styleId == ovlr.styleId && width == ovlr.width && height == ovlr.height && alignment == ovlr.alignment;
	}

	@Override
	public int getDepth() {
		// Returns 0 when there is no image, and refreshes visible as a side effect.
		refreshImage();
		return image == null ? 0 : image.getWidth();
	}

	// alignment bit 16 keeps the offset, bit 2 centres it, otherwise it is taken from the far edge
	public final int computeY(int height) {
		if ((alignment & 0x10) != 0) {
			return this.height;
		} else {
			if ((alignment & 2) != 0) {
				return height / 2 + this.height;
			} else {
				return height - this.height;
			}
		}
	}

	@Override
	public int getLength() {
		refreshImage();
		return image == null ? 0 : image.getHeight();
	}

	@Override
	public final int getZoom() {
		return defaultSize;
	}

	@Override
	public int hashCode() {
		return styleId + 31 * (width + 31 * (height + 31 * alignment));
	}

	@Override
	public final boolean isVisible() {
		// Always false; render checks isShowing instead.
		return false;
	}

	public boolean isShowing() {
		refreshImage();
		return visible;
	}

	@Override
	public final int getPixelSize() {
		return -1;
	}

	public final Display2 refreshImage() {
		visible = image != null;
		return image;
	}

	public final int getAlignment() {
		return alignment;
	}

	@Override
	public final int getColor() {
		return -1;
	}
}
