/*
 * Draws a step counter, a one-based current step and a total formatted by a string-table pattern,
 * over a fixed background image. draw reloads the background and its size each time, and onLayout
 * centres the image horizontally just above a given bottom edge, moving it only when its arguments
 * change. currentStep and totalSteps are public and read at every draw.
 */
package com.fenvovel.map.decoration;

import com.fenvovel.app.AppEnvironment;
import com.fenvovel.app.UiManager;
import com.fenvovel.framework.ui.ComponentRegistry;
import com.fenvovel.framework.ui.Display2;
import com.fenvovel.framework.ui.TextRenderer;
import com.fenvovel.sdk.api.map.MapEngine;
import com.fenvovel.sdk.framework.map.CanvasPainter;
import com.fenvovel.sdk.framework.map.Viewport;
import com.fenvovel.sdk.framework.map.decoration.AbstractDecoration;

public final class StepCounterDecoration extends AbstractDecoration {

    public int currentStep = 0;
    public int totalSteps = 0;
    //background image
    private Display2 background;
    private TextRenderer font;
    private int bgHeight =0;
    private int bgWidth =0;
    private int lastY =0;
    private int lastX =0;


    public StepCounterDecoration(MapEngine engine, int currentStep, int totalSteps){
        super(engine);
        this.currentStep = currentStep;
        this.totalSteps = totalSteps;
        font = UiManager.getInstance().getUiFactory().getFont(1);
        setSelected(false);
        updateSize();
    }
    private void updateSize(){
        background = ComponentRegistry.getInstance().getComponent(10902);
        if(background.getWidth()!=bgWidth ||background.getHeight()!=bgHeight) {
            bgHeight =  background.getHeight();
            bgWidth = background.getWidth();
        }
    }


    @Override
    public final void draw(CanvasPainter canvas, Viewport viewport) {
        updateSize();
        canvas.drawImage(background, this.getOffsetX(), this.getOffsetY(), 20);
        String format = AppEnvironment.getInstance().getStringTable().getString(1025);
        String counter = null;
        // The step is shown one-based: currentStep 0 with totalSteps 5 fills the pattern with "1"
        // and "5".
        counter = AppEnvironment.getInstance().getFormatter().format(format, new String[]{(currentStep+1) + "",totalSteps+""});

        // The text is centred on the background, vertically by the font descent and horizontally
        // by the string width.
        int counterY = getOffsetY() + ((bgHeight- font.getDescent())>>1);
        int counterX = getOffsetX() + ((bgWidth - font.stringWidth(counter))>>1);
        TextRenderer e1 = canvas.getTextStyle();

        int oldColor = canvas.getColor();

        canvas.setColor(0xFFFFFFFF);
        canvas.setTextStyle(font,font.getImage());
        canvas.drawText(counter, counterX, counterY, 20);
        canvas.setColor(oldColor);
        if (e1 != null) {
            canvas.setTextStyle(e1, e1.getImage());
        }
    }

    // Centers the counter horizontally just above the given bottom edge.
    @Override
    public final void onLayout(int width,int bottom){
        if(lastX!=width || lastY!=bottom){
            lastX=width;
            lastY=bottom;
           // Example: width 320 and a 200-wide background give x 60, and a background wider than
           // width pins x to 0; the top sits 10 px plus the image height above bottom.
           int x=((width-bgWidth)>>1);
            x = x<0?0:x;
            this.setOffset(x, bottom-10-bgHeight);
        }
    }

    @Override
    public final boolean hitTest(int dx, int dy){
        return false;
    }

    @Override
    public final int getLength(){
        return 0;
    }
}
