/*
 * Draws a route-choice icon with two text lines: a caller-supplied number and unit on the upper
 * line, and a rounded travel duration derived from a seconds count on the lower line. setText
 * splits its string at the last space into number and unit, setSeconds stores the duration, and
 * draw reads both each time it paints. Selected and unselected icons come from two consecutive
 * registry entries, and the selected flag also switches the text colour between white and black.
 * The interface's positioning setters do nothing here.
 */
package com.fenvovel.map.decoration;

import com.fenvovel.app.UiManager;
import com.fenvovel.framework.ui.ComponentRegistry;
import com.fenvovel.framework.ui.Display2;
import com.fenvovel.framework.ui.TextRenderer;
import com.fenvovel.sdk.api.map.MapEngine;
import com.fenvovel.sdk.framework.map.CanvasPainter;
import com.fenvovel.sdk.framework.map.Viewport;
import com.fenvovel.sdk.framework.map.decoration.PositionedDecoration;

public final class DurationLabel extends AnchoredImageDecoration
        implements PositionedDecoration {
    private static String hourUnit = "hr";
    private static String minuteUnit = "m";
    private static String minUnit = "min";
    private static int defaultValue = 0;

    private int seconds;
    private TextRenderer numberFont;
    private TextRenderer unitFont;
    private String valueNumber = "";
    private String valueUnit = "";
    private String text;


    public DurationLabel(int i, int ink, int m2, MapEngine engine, int x1, int x2) {
        super(2, ink, 20, engine, 0, 0);
        this.loadImages();
        this.numberFont = UiManager.getInstance().getUiFactory().getFont(8);
        this.unitFont = UiManager.getInstance().getUiFactory().getFont(1);
    }

    private void drawNumber(CanvasPainter canvas,String num, int dx, int dy) {
        canvas.setTextStyle(this.numberFont, this.numberFont.getImage());
        canvas.drawText(num, dx, dy, 6);
    }

    private void drawUnit(CanvasPainter canvas,String unit, int dx, int dy) {
        canvas.setTextStyle(this.unitFont, this.unitFont.getImage());
        canvas.drawText(unit, dx, dy, 6);
    }

    public final void setSeconds(int value) {
        this.seconds = value;
    }

    @Override
    public final void draw(CanvasPainter canvas, Viewport viewport) {
        // Draw base icon.
        super.draw(canvas, viewport);
        TextRenderer old = canvas.getTextStyle(); // Saves the old font renderer.
        int oldColor = canvas.getColor(); // Saves old color.
        Display2 icon = this.getCurrentImage();
        // Move everything according to the current offset.
        canvas.translate(this.getOffsetX(),this.getOffsetY());
        // Draw the text on the new offset.
        final int width = icon.getWidth();
        final int height = icon.getHeight();
        // Selected labels draw white text (-1), unselected ones opaque black.
        canvas.setColor(this.selected ? -1 : 0xFF000000);
        // The line width counts the number, one space in the number font and the unit, so the
        // centred start is (iconWidth - len) / 2.
        int len = numberFont.stringWidth(valueNumber)+ numberFont.charWidth(' ')+unitFont.stringWidth(valueUnit);
        int x = (width - len) / 2;
        // The upper line sits at 30% of the icon height; the duration line below uses 70%.
        int y = (height * 3) / 10;

        String valueS;
        String unitS;
        valueS = valueNumber;
        drawNumber(canvas, valueS, x, y);
        x += numberFont.charWidth(' ')+numberFont.stringWidth(valueS);
        unitS = valueUnit;
        drawUnit(canvas, unitS, x, y);

        // Under an hour only minutes show, rounded to the nearest minute by adding 30 s: 150 s
        // gives 180 / 60 = 3 min, and anything under 60 s shows as 1 min.
        if (seconds < 3600) {
            if (seconds < 60) {
                valueS = "1";
            } else {
                valueS = "" + (seconds + 30) / 60;
            }
            unitS = minUnit;
            len = numberFont.stringWidth(valueS)+ numberFont.charWidth(' ')+unitFont.stringWidth(unitS);
            x = (width - len) / 2;
            y = (height * 7) / 10;
            drawNumber(canvas, valueS, x, y);
            x += numberFont.charWidth(' ')+numberFont.stringWidth(valueS);
            drawUnit(canvas, unitS, x, y);
        } else {
            // Hours and leftover minutes use the same 30 s rounding: 3725 s gives 3755 / 3600 = 1
            // hr and (3755 % 3600) / 60 = 2 m, while 3600 s leaves 0 minutes, which Math.max
            // raises to 1.
            String hValueS = "" + ((seconds + 30) / 3600);
            String mValueS;
            mValueS = "" + Math.max(1, ((seconds + 30) % 3600) / 60);
            // The width includes three spaces: after the hour number, after the hour unit and
            // after the minute number, matching the x steps below.
            len = numberFont.stringWidth(hValueS)+ unitFont.stringWidth(hourUnit)
                    + numberFont.stringWidth(mValueS) + unitFont.stringWidth(minuteUnit)+numberFont.charWidth(' ')*3;
            x = (width - len) / 2;
            y = (height * 7) / 10;
            drawNumber(canvas, hValueS, x, y);
            x += numberFont.charWidth(' ')+numberFont.stringWidth(hValueS);
            drawUnit(canvas, hourUnit, x, y);
            x += numberFont.charWidth(' ')+unitFont.stringWidth(hourUnit);
            drawNumber(canvas, mValueS, x, y);
            x += numberFont.charWidth(' ')+numberFont.stringWidth(mValueS);
            drawUnit(canvas, minuteUnit, x, y);
        }
        // Reset the offset and font renderer; a canvas that had no font keeps the label's.
        canvas.translate(-this.getOffsetX(),
                -this.getOffsetY());
        if (old != null) {
            canvas.setTextStyle(old, old.getImage());
        }
        canvas.setColor(oldColor);
    }

    public final void setText(String i) {
        // A null argument throws NullPointerException from trim.
        text = i.trim();
        int space = text.lastIndexOf(' ');
        // Text before the last space is the number, the rest is the unit.
        if (space != -1) {
            // The unit keeps its leading space, so "12.5 km" gives "12.5" and " km"; text without
            // any space leaves the previous number and unit unchanged.
            valueNumber = text.substring(0,space);
            valueUnit = text.substring(space);
        }
    }

    // Interface implementations.

    @Override
    public final void setOrigin(int x, int y) {
    }

    @Override
    public final int getWidth() {
        return getImageWidth();
    }

    @Override
    public final void setSize(int x, int y) {
    }

    @Override
    public final int getHeight() {
        return 0;
    }

    @Override
    public final void setMargin(int x, int y) {
    }

    /**
     * Loads selected and unselected icons.
     */
    @Override
    protected final void loadImages() {
        this.pressedImage = ComponentRegistry.getInstance().getComponent(
                this.imageIndex + 1); // Selected icon
        this.normalImage = ComponentRegistry.getInstance().getComponent(
                this.imageIndex); // Unselected icon
        // The cached sizes come from the selected image, the same one getImageWidth and
        // getImageHeight measure.
        this.imageHeight = this.pressedImage.getHeight();
        this.imageWidth = this.pressedImage.getWidth();
    }

    @Override
    public final int getImageWidth() {
        return this.pressedImage.getWidth();
    }

    @Override
    public final int getImageHeight() {
        return this.pressedImage.getHeight();
    }

}
