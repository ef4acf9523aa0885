/*
 * Draws a text-labelled toggle button centred horizontally near the bottom of the map view and
 * reports completed taps to a registered filter. The constructor lays the button out, and draw
 * runs layout again whenever the view height no longer matches the stored offset, so the button
 * follows view resizes. setOrigin, setSize and setMargin act as a touch sequence: a hit in
 * setOrigin activates the button, a point off the button in setSize deactivates it, and a hit in
 * setMargin deactivates it and passes the stored event to the listener.
 */
package com.fenvovel.map.decoration;

import com.fenvovel.app.UiManager;
import com.fenvovel.framework.ui.EventFilter;
import com.fenvovel.framework.ui.InputEvent;
import com.fenvovel.framework.ui.TextRenderer;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.sdk.api.map.MapEngine;
import com.fenvovel.sdk.framework.map.CanvasPainter;
import com.fenvovel.sdk.framework.map.Viewport;
import com.fenvovel.sdk.framework.map.decoration.PositionedDecoration;
import com.fenvovel.ui.uilite.DimensionValues;
import com.fenvovel.ui.uilite.ElementFactory;
import com.fenvovel.ui.uilite.KeyCodes;

public final class ActionButton extends ToggleDecoration
        implements PositionedDecoration {
    private TextRenderer font;
    private String text;
    private static int marginX = 10;
    private static int marginY = 10;
    private EventFilter listener;
    private InputEvent listenerEvent;


    public ActionButton(MapEngine engine){
        super(2, KeyCodes.ACTION_BUTTON, 20, engine, 0, 0);
        font = ElementFactory.create(UiManager.getInstance().getUiFactory(),111);
        this.layout();
        this.loadImages();
    }

    // Centers the button horizontally near the bottom of the screen.
    private void layout(){
        // Example: a 480-wide view with a 200-wide image gives offsetX (480 - 200) / 2 = 140, and
        // the image bottom sits DimensionValues.margin above the view bottom.
        this.offsetX = (map.getMapListener().getViewWidth() - getCurrentImage().getWidth()) / 2;
        this.offsetY = map.getMapListener().getViewHeight() - getCurrentImage().getHeight() - DimensionValues.margin;
        this.setOffset(offsetX, offsetY);
    }

    public final void setListener(EventFilter filter, InputEvent event){
        listener = filter;
        listenerEvent = event;
    }

    @Override
    public final void draw(CanvasPainter canvas, Viewport viewport) {
        // Compares the stored offset with the one layout would compute now; only a change in view
        // height makes them differ.
        if (offsetY != map.getMapListener().getViewHeight() - getCurrentImage().getHeight() - DimensionValues.margin) {
            layout();
        }
        super.draw(canvas, viewport);
        canvas.translate(this.getOffsetX(), this.getOffsetY());
        canvas.setTextStyle(this.font, this.font.getImage());
        canvas.setColor(-1);
        // The text is centred in the image width, so a 200-wide image with 80-wide text starts it
        // at x 60, and it sits at half the image height.
        canvas.drawText(this.text, (getImageWidth()-this.font.stringWidth(this.text))/2, getCurrentImage().getHeight()/2, 6);
        canvas.translate(-getOffsetX(), -getOffsetY());
        System.currentTimeMillis();
    }

    public final void setText(String src) {
        this.text = src;
    }

    // Interface implementations.

    @Override
    public final void setOrigin(int x, int y) {
        if (hitTest(x, y)) {
            activate();
        }
    }

    @Override
    public final int getWidth() {
        return getImageWidth();
    }

    @Override
    public final void setSize(int x, int y) {
        if (!hitTest(x, y)) {
            deactivateIfMissed(x, y);
        }
    }

    @Override
    public final int getHeight() {
        return 0;
    }

    @Override
    public final void setMargin(int x, int y) {
        if (hitTest(x, y)) {
            deactivate();
            // Both the filter and the event must be set; with either missing, a release on the
            // button only deactivates it.
            if(listener!=null &&listenerEvent!=null){
                listener.accept(listenerEvent);
            }
        }
    }
}
