/*
 * A plain feature that holds a public rectangle position and size, and reports a fixed pixel size
 * of 23.
 */
package com.fenvovel.map60;

public final class BoxFeature extends BaseFeature {
	public int x;
	public int y;
	public int width;
	public int height;
	
    public BoxFeature(int x, int y, int w, int h) {
       this.x = x;
       this.y = y;
       this.width = w;
       this.height = h;
    }
    /*
     * Public methods
     */

    @Override
    public final int getPixelSize() {
        return 23;
    }

}
