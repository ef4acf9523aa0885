/*
 * Holds a map view's size, zoom shift, density, screen origin and pan offset, and converts between
 * screen and map coordinates with bit shifts by zoom. With a positive zoom each map unit spans
 * 2^zoom screen pixels, and a negative zoom shrinks instead. Fields are public, so they can be set
 * directly or through the setters, and copyTo copies all eight into another Viewport.
 */
package com.fenvovel.sdk.framework.map;

public class Viewport {

    public int width, height;
    public int zoom;
    public int density;

    public int originX, originY;
    public int offsetX, offsetY;
    
    public Viewport() {
        // Width, height, zoom, density and origin keep Java's default 0, so a fresh viewport
        // converts with no scaling.
        offsetX = 0;
        offsetY = 0;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
    
    public int getOffsetX() {
        return offsetX;
    }

    public int getOffsetY() {
        return offsetY;
    }

    public int getZoom() {
        return zoom;
    }
        
    public int toMapX(int screenX) {
        // Worked example: with zoom 1, origin 0, width 800 and offset 0, screen 300 maps to (300
        // >> 1) + 400 = 550. For negative distances, >> rounds toward negative infinity.
        return (zoom >= 0 ? (screenX - originX) >> zoom : (screenX - originX) << -zoom) + (width >> 1) - offsetX;
    }

    public int toMapY(int screenY) {
        return (zoom >= 0 ? (screenY - originY) >> zoom : (screenY - originY) << -zoom) + (height >> 1) - offsetY;
    }
    
    public int toScreenX(int mapX) {
    	// Inverse of toMapX: with the same settings, map 550 gives (550 - 400) << 1 = 300.
    	int mx = mapX - width / 2 + offsetX;
    	// Any result left of or above the screen origin clamps to 0, so such points land on the
    	// edge instead of going negative.
    	int x = zoom >= 0 ? (mx << zoom) + originX : (mx >> -zoom) + originX;
    	// clamped to 0 .. 2^25 - 1
    	return x < 0 ? 0 : (x > 33554431 ? 33554431 : x);
    }

    public int toScreenY(int mapY) {
    	int my = mapY - height / 2 + offsetY;
    	int y = zoom >= 0 ? (my << zoom) + originY : (my >> -zoom) + originY;
    	// clamped to 0 .. 2^25 - 1
    	return y < 0 ? 0 : (y > 33554431 ? 33554431 : y);
    }

    public void setWidth(int width) {
    	this.width = width;
    }
    
    public void setHeight(int height) {
    	this.height = height;
    }
    
    public void setOffsetX(int offsetX) {
    	this.offsetX = offsetX;
    }
    
    public void setOffsetY(int offsetY) {
    	this.offsetY = offsetY;
    }
    
    public void setOriginX(int originX) {
    	this.originX = originX;
    }
    
    public void setOriginY(int originY) {
    	this.originY = originY;
    }
    
    public void setZoom(int zoom) {
    	this.zoom = zoom;
    }
    
    public void setDensity(int density) {
    	this.density = density;
    }
   
    /**
     * Copies every field, origin included, so the target converts coordinates exactly as this one
     * does; target must be non-null.
     */
    public void copyTo(Viewport target) {
        Viewport t = target;
        t.width = width;
        t.height = height;
        t.zoom = zoom;
        t.density = density;
        t.offsetX = offsetX;
        t.offsetY = offsetY;
        t.originX = originX;
        t.originY = originY;
        
    }
}
