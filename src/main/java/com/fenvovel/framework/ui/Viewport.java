package com.fenvovel.framework.ui;

import com.fenvovel.framework.map.MapModel;

public interface Viewport {


    public MapModel getMap();

    public void setMap(MapModel mmsg);

    /**
     * Scrolling is done against a Graphics, not the map model.
     */
    public void scrollTo(Graphics g, int anchor, int pos);



    public void revalidate();


    public int getScrollOffset();

	public int getZoom();

	public void invalidateAll();

	/**
	 * Has package access only, unlike the other members.
	 */
	boolean matches(Graphics g, String s);

	/**
	 * The names the moving map uses: the shown map, and a repaint.
	 */
	default MapModel getPosition() {
		return getMap();
	}

	default void refresh() {
		invalidateAll();
	}
}
