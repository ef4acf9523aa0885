/*
 * Places a point symbol of a given type at one map position, held first as a HandlePool handle
 * and, after load, as plain x and y arrays. create picks the subclass for types 1, 8 and 9 and
 * builds a plain MapSymbol for the others. load must run before drawing; the base drawSymbol then
 * draws the icon whose id typeParams gives for the type.
 */
package com.fenvovel.map60;

import com.fenvovel.framework.data.HandlePool;
import com.fenvovel.framework.map.MapGrid;
import com.fenvovel.framework.ui.Display2;
import com.fenvovel.framework.ui.Graphics;

class MapSymbol extends RouteFeature {

	/**
	 * Icon ids by type; the type indexes this array, so it must be 0 to 10. A 0 entry makes
	 * loadIcon return null, so the plain symbol draws nothing.
	 */
	private static final int[] typeParams = { 0, 2000, 260, 0, 261, 430, 0, 0, 0, 646, 237 };
	private int[] xs = null;
	private int[] ys = null;
	private HandlePool source;
	private int param;
	private Display2 icon = null;

	MapSymbol() {
		points = new short[1];
	}
	
  public MapSymbol(int type, int x, int y, int angle, HandlePool source) {
    this(type, x, y, source);
    minLevel = angle;
  }

	public MapSymbol(int type, int x, int y, HandlePool source) {
		super(type, x, y);
		param = typeParams[type];
		this.source = source;
		points = new short[1];
		// One handle with two slots holds x in slot 0 and y in slot 1, which load reads back.
		points[0] = source.allocate((byte) 2);
		source.setSlot(x, y, points[0]);
	}
	public static MapSymbol create(int type, int x, int y, int defAngle, HandlePool source) {
		switch (type) {
              case 1: return new TypeOneSymbol(x, y, defAngle, source);
              // The heading symbol is built without the default angle.
              case 8: return new HeadingSymbol(x, y, source);
              case 9: return new RotatingSymbol(x, y, defAngle, source);
		}
		return new MapSymbol(type, x, y, source);
	}

	@Override
	public final byte getType() {
		return 2;
	}

	/**
	 * Must run once: the points are released and nulled, so a second call fails. Until it runs,
	 * getFirstX and getFirstY return -1.
	 */
	void load(MapGrid grid, boolean deferCloud) {
		super.updateMinCost(grid, source, deferCloud);
		xs = new int[points.length];
		ys = new int[points.length];
		for (int i = 0; i < points.length; i++) {
			xs[i] = source.getSlot(points[i], (byte) 0);
			ys[i] = source.getSlot(points[i], (byte) 1);
		}
		applyTypeParams();
		points = null;
	}
	protected final void drawIcon(Graphics gfx, Display2 img, int align) {
		if (img != null) {
			gfx.drawImage(img, getFirstX(0), getFirstY(0), align);
		}
	}

	void drawSymbol(IconCache icons, Graphics gfx, int align) {
		if (icon == null) {
			// The lookup is retried on each draw until the cache returns an icon, which is then
			// kept.
			icon = icons.loadIcon(param);
		}
		if (icon != null) {
			gfx.drawImage(icon, getFirstX(0), getFirstY(0), align);
		}
	}

	@Override
	public final void setStyle(byte param) {
	}

	public final int getFirstX(int level) {
		return xs != null && xs.length > 0 ? xs[0] : -1;
	}

	public final int getFirstY(int level) {
		return ys != null && ys.length > 0 ? ys[0] : -1;
	}

	@Override
	public final int getPixelSize() {
		return 4;
	}

	final void applyTypeParams() {
		setSource(source);
	}
}
