/*
 * Draws a column of zoom-in, zoom-out and locate buttons at x 10 inside the decoration's offset
 * and turns taps on them into zoom changes or a jump back to a stored target. setOrigin activates
 * the button under the point, setSize deactivates buttons the point has left, and setMargin
 * applies the zoom step and releases the buttons. Each draw clamps the current zoom level, which
 * also hides the button whose limit is reached. The locate button stays hidden until setTarget
 * receives three values other than -1, and even then is drawn only while the map differs from that
 * target.
 */
package com.fenvovel.map.decoration;

import com.fenvovel.app.AppEnvironment;
import com.fenvovel.sdk.api.map.MapEngine;
import com.fenvovel.sdk.framework.map.CanvasPainter;
import com.fenvovel.sdk.framework.map.Viewport;
import com.fenvovel.sdk.framework.map.decoration.MarkerDecoration;
import com.fenvovel.sdk.impl.map.decoration.ZoomSliderDecoration;
import com.fenvovel.ui.uilite.KeyCodes;

public final class ZoomControlDecoration
        extends ZoomSliderDecoration implements MarkerDecoration {

    private ToggleDecoration zoomInButton;
    private ToggleDecoration zoomOutButton;
    private ToggleDecoration locateButton;
    private boolean largeScreen;
    private int targetLat = -1;
    private int targetLon = -1;
    private int targetZoom = -1;
    private int extraShift = 0;

    public ZoomControlDecoration(MapEngine engine) {
        super(engine);
        this.zoomInButton = new ToggleDecoration(1000,
                KeyCodes.ZOOM_IN_BUTTON, 20, engine, 0, 0);
        this.zoomOutButton = new ToggleDecoration(1001,
                KeyCodes.ZOOM_OUT_BUTTON, 20, engine, 0, 0);
        this.locateButton = new ToggleDecoration(1001,
                KeyCodes.LOCATE_BUTTON, 20, engine, 0, 0);
        locateButton.setVisible(false);
        this.setColors(0x3F404040, 0x80101010,
                       0x80101010);
        this.size = 0;
        // largeScreen is true when the longer display side exceeds 480 px; it raises the top gap
        // in draw from 10 to 20.
        largeScreen = (AppEnvironment.getInstance().getDisplayWidth() > AppEnvironment.getInstance().getDisplayHeight() ?
                       AppEnvironment.getInstance().getDisplayWidth() : AppEnvironment.getInstance().getDisplayHeight())>480? true : false;
    }


    // Keeps the zoom within range and disables the button that hit a limit.
    private int clampZoom(int zoom) {

        // map.getWidth() serves as the lower bound and map.getCenterX() as the upper bound;
        // reaching the lower one hides zoomInButton and reaching the upper one hides
        // zoomOutButton, otherwise each is shown again.
        if (zoom <= map.getWidth()) {
            zoom = map.getWidth();
            this.zoomInButton.setVisible(false);
        }
        else {
        	this.zoomInButton.setVisible(true);
        }

        int max = map.getCenterX();
        if (zoom >= max) {
            zoom = max;
            this.zoomOutButton.setVisible(false);
        }
        else {
        	this.zoomOutButton.setVisible(true);
        }

        return zoom;
    }

    private void releaseButtons(int x, int y) {
        this.zoomInButton.deactivate();
        this.zoomOutButton.deactivate();
        map.invalidate();
    }

    private void zoomByTap(int x, int y) {
        int zoom = map.getZoomLevel();

        // isMinusButton tests zoomInButton, so a hit there lowers the level by one, while
        // isPlusButton tests zoomOutButton and raises it; applyLevel runs only when clamping
        // leaves a level different from the current one.
        if (this.isMinusButton(x, y)) {
            zoom--;
            int newZoom = this.clampZoom(zoom);
            if (newZoom != map.getZoomLevel()) {
            	applyLevel(newZoom);
            }
        }
        else if (this.isPlusButton(x, y)) {
            zoom++;
            int newZoom = this.clampZoom(zoom);
            if (newZoom != map.getZoomLevel()) {
            	applyLevel(newZoom);
            }
        }
    }

    @Override
    public final void reset() {
        ready = true;
    }

    public final void clearOffset(int areaItemCount) {
        extraShift = 0;
    }

    public final void setTarget(int targetLat, int targetLon, int targetZoom) {
        this.targetLat = targetLat ;
        this.targetLon = targetLon ;
        this.targetZoom = targetZoom ;
        // All three values must differ from -1 for the locate button to become visible; otherwise
        // it is hidden again.
        if (targetLat != -1 && targetLon != -1 && targetZoom != -1) {
            this.locateButton.setVisible(true);
        } else {
            this.locateButton.setVisible(false);
        }
    }

    @Override
    public final void draw(CanvasPainter canvas, Viewport viewport) {

        int offsetX = this.getOffsetX();int offsetY = this.getOffsetY();
        canvas.translate(offsetX, offsetY);

        int y1 = 10;
        int y2;
        if(largeScreen){
            y1 = 20;
        }
        if (extraShift != 0){
            y2 = 3;y1 = 3;
        }
        else{
            y2 = 5;
        }

        // Shrink the gaps when the buttons do not fit the screen height.
        if (2*y1 + 3*extraShift+ 3*this.zoomInButton.getImageHeight() + 2*y2
                > map.getMapListener().getViewHeight()) {
            y1 = y2 = (map.getMapListener().getViewHeight() - 3 * this.zoomInButton.getImageHeight()) / 4;
        }
        int zoom = map.getZoomLevel();
        // Clamping here refreshes both buttons' visibility before they are drawn.
        zoom = this.clampZoom(zoom);
        //plus button
        this.zoomInButton.setOffset(10, extraShift + y1);
        this.zoomInButton.draw(canvas, viewport);

        //draw minus button
        int top = y1 + y2;
        // zoomOutButton sits one button height plus both gaps below the top.
        this.zoomOutButton.setOffset(10, zoomInButton.getImageHeight() + top + extraShift);
        this.zoomOutButton.draw(canvas, viewport);

        // The locate button shows only while the map is away from the target.
        boolean flag = false;
        if(locateButton.available){
            if (map.getZoomLevel() != targetZoom) {
                flag = true;
            }
            else {
                // At the target level the map is compared through getZoom and getRotation against
                // targetLat and targetLon; above level 12 the allowed difference is 800000,
                // otherwise 2, and a larger difference on either shows the button.
                if (targetZoom > 12) {
                    if (Math.abs(map.getZoom() - targetLat)>800000
                            ||Math.abs(map.getRotation() - targetLon)>800000) {
                        flag = true;
                    }
                } else {
                    if (Math.abs(map.getZoom() - targetLat)>2
                            ||Math.abs(map.getRotation() - targetLon)>2) {
                        flag = true;
                    }
                }
            }
        }
        if (flag) {
            //draw locate button
            this.locateButton.setOffset(10,
                                        y2+top+(zoomInButton.getImageHeight()+zoomOutButton.getImageHeight())+extraShift);
            this.locateButton.draw(canvas, viewport);
        }

        canvas.translate(-offsetX, -offsetY);
    }

    @Override
    protected final int getMinusButtonX() {
        return 0;
    }

    @Override
    public final boolean hitTest(int x, int y) {

        // The locate button counts only while its available flag is true.
        return this.isPlusButton(x, y) || this.isMinusButton(x, y)
               || (locateButton.available && this.locateButton.hitTest(x, y));
    }

    @Override
    protected final int getPlusButtonX() {
        return 0;
    }

    @Override
    public final boolean isMinusButton(int x, int y) {
        return this.zoomInButton.hitTest(x, y);
    }

    @Override
    public final boolean isPlusButton(int x, int y) {
        return this.zoomOutButton.hitTest(x, y);
    }

    @Override
    public final boolean isThumb(int x, int y) {
        return false;
    }

    @Override
    public final void setOrigin(int x, int y) {
        if (this.zoomInButton.hitTest(x, y)) {
            this.zoomInButton.activate();
            map.invalidate();
        }
        else if (this.zoomOutButton.hitTest(x, y)) {
            this.zoomOutButton.activate();
            map.invalidate();
        }
        else if ( locateButton.available &&
                  this.locateButton.hitTest(x, y)) {
            this.locateButton.activate();
            map.invalidate();
        }
    }

    @Override
    public final void setSize(int x, int y) {
        this.zoomInButton.deactivateIfMissed(x, y);
        this.zoomOutButton.deactivateIfMissed(x, y);
        if(locateButton.available)
            this.locateButton.deactivateIfMissed(x, y);
    }

    @Override
    public final int getHeight() {
        return 0;
    }

    @Override
    public final void setMargin(int x, int y) {
        if (this.zoomInButton.hitTest(x, y)) {
            this.zoomByTap(x, y);
            // Whichever zoom button was hit, both are deactivated and the map repainted.
            this.releaseButtons(x, y);
        }
        else if (this.zoomOutButton.hitTest(x, y)) {
            this.zoomByTap(x, y);
            this.releaseButtons(x, y);
        }
        else if (locateButton.available && locateButton.hitTest(x, y)) {
            // A release on the locate button only deactivates it; the jump to the target is done
            // in handleLocateTap.
            this.locateButton.deactivate();
            map.invalidate();
        }
    }

    public GpsLocationDecoration listener;
    public boolean locateTapped;

    // Moves the map back to the stored target when the locate button is tapped.
    public final void handleLocateTap(int x, int y) {
        // A hit sets locateTapped, moves the map to the stored target with setAnchor and turns
        // following off on the listener when one is set; a miss clears locateTapped.
        if (  locateButton.available
                &&this.locateButton.hitTest(x, y)) {
            locateTapped = true;
            if(locateButton!=null && locateButton.available){
                map.setAnchor(targetLat, targetLon, targetZoom);
                if(listener != null)
                    listener.setFollowing(false);
            }
        }
        else {
            locateTapped = false;
        }
    }
}
