package com.fenvovel.framework.ui;

public interface Graphics {

    public boolean intersects(int x1, int y1, int x2, int y2);

    public void setTarget(Object image);

    public Object getSurface();

    public TextRenderer getTextRenderer();

	public void drawImage(Display2 img, int x, int y, int anchor);

	public void drawCharAt(char c, int x, int y, int anchor, int op);

    /**
     * drawString takes the anchor after x and y, as drawCharAt and drawImage do.
     */
    public void drawString(String s, int x, int y, int anchor);    public void drawLine(int x1, int y1, int x2, int y2);    public void strokeRect(int x, int y, int width, int height);

    public void strokeRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight);

    public void drawThickLine(int x1, int y1, int x2, int y2, int strokeWidth);

    public void fillRect(int x, int y, int width, int height);

    public void fillBackground(int color, int width, int height);

    public void fillCircle(int x, int y, int size);

    public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3);
    public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight);

    public void drawRgb(int rgb[], int offset, int scanlength, int x, int y, int width, boolean processAlpha);

    public void drawPolyline(int points[], int count, int strokeWidth);

	/**
	 * Copies a source rectangle of the image to the destination point.
	 */
	public void drawRegion(Display2 image, int x_src, int y_src, int width, int heigth, int x_dest, int y_dest);      

	public void strokePath(int[] xPoints, int[] yPoints);    

	public void fillPath(int[] xPoints, int[] yPoints);

	/**
	 * clipRect takes width and height, not a second corner.
	 */
	public void clipRect(int x, int y, int w, int h);

    public void setTranslucentColor(int alpha, int red, int green, int blue);

	public void setColor(int color);

	public void strokeCircle(int x, int y, int size);

	public void setFont(TextRenderer font);

    /**
     * Moves the drawing origin, which shifts the coordinates of later draw calls.
     */
    public void translate(int x, int y);

	public int getColor();

	public int getOriginX();

	public int getOriginY();

	/**
	 * Draws a point at x, y in the current colour.
	 */
	public void plotPoint(int x, int y);

    /**
     * Restores the state that the last clipRect saved, which ends its clip.
     */
    public void resetClip();
	
	/**
	 * Other names the map's renderers use: getFont for getTextRenderer, and setClip for clipRect,
	 * which saves the state and clips it until resetClip restores it.
	 */
	default TextRenderer getFont() {
		return getTextRenderer();
	}

	default void setClip(int x, int y, int width, int height) {
		clipRect(x, y, width, height);
	}
}
