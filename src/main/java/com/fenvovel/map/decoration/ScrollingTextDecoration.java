/*
 * Paints a status bar across the top of the map view with one line of centred black text,
 * optionally followed by up to three animated dots. setText shows the bar and stores the text and
 * scrolling flag, advanceDots steps the dot count while scrolling and asks the map to repaint, and
 * clear hides the bar again. The bar height is computed once, on the first draw, from the longer
 * view side.
 */
package com.fenvovel.map.decoration;

import com.fenvovel.app.UiManager;
import com.fenvovel.framework.ui.ComponentRegistry;
import com.fenvovel.framework.ui.Display2;
import com.fenvovel.framework.ui.TextRenderer;
import com.fenvovel.framework.uilite.Painter;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.sdk.api.map.MapEngine;
import com.fenvovel.sdk.framework.map.CanvasPainter;
import com.fenvovel.sdk.framework.map.Viewport;
import com.fenvovel.sdk.framework.map.decoration.AbstractDecoration;
import com.fenvovel.ui.uilite.KeyCodes;
import com.fenvovel.ui.uilite.MapUiAdapter;
import com.fenvovel.ui.uilite.UiFactory;

public final class ScrollingTextDecoration extends AbstractDecoration {

    private int maxWidth = 0;
    private String text;
    private boolean shown = false;
    private int dotCount = 0;
    private boolean scrolling = false;
    private Painter textBackground;
    private TextRenderer font;


    public ScrollingTextDecoration(MapEngine engine, Toolkit toolkit) {
        super(engine);
        // Starts hidden; nothing is drawn until setText supplies non-blank text.
        enabled = this.visible = false;

        this.setActive(true);

        textBackground = ((UiFactory) UiManager.getInstance().getUiFactory()).getPanelBackground();
        font = UiManager.getInstance().getUiFactory().getFont(1);
    }

    @Override
    public final void draw(CanvasPainter canvas, Viewport viewport) {

        if (this.shown == false || this.text == null
                ||this.text.trim().length()<=0) {
            return;
        }
        if (maxWidth <= 0) {
            int viewHeight = map.getMapListener().getViewHeight();
            int viewWidth = map.getMapListener().getViewWidth();
            // Example: an 800 by 480 view gives a bar 800 / 15 = 53 px high; the field keeps this
            // value, so later resizes do not change it.
            maxWidth = (viewWidth > viewHeight ?
                        viewWidth : viewHeight) / 15;
        }

        if (text == null || text.length() == 0) {
            return;
        }

        Display2 icon = ComponentRegistry.getInstance().getComponent(
                KeyCodes.TEXT_BAR_BACKGROUND);
        if (icon != null && icon.getCanvas() != null) {
            textBackground.paint(new MapUiAdapter(canvas), icon, 0, 0,map.getMapListener().getViewWidth(),maxWidth);
        }

        String newString = text;
        if (!scrolling) {
            dotCount = 0;
        }

        // Draw text
        TextRenderer e1 = canvas.getTextStyle();
        TextRenderer old = font;
        int oldColor = canvas.getColor();

        canvas.setTextStyle(old, old.getImage());
        canvas.setColor(0xFF000000);

        int length = old.stringWidth(text + " . . .");
        // This local shadows the field: from here maxWidth is the view width, while textY below
        // still reads the field's bar height.
        int maxWidth = map.getMapListener().getViewWidth();
        if (maxWidth < length) {
            // Drop leading characters so the text fits the screen.
            int delta = (length - maxWidth) / old.stringWidth("W");
            newString = text.substring(delta + 3);
        }

        // While scrolling, the width is measured with all three dots, so the text start stays put
        // as the dots appear.
        length = scrolling ? old.stringWidth(newString + " . . .")
                 : old.stringWidth(newString);
        for (int i = 0; i < dotCount; i++) {
            newString = newString + " .";
        }

        // Position must be the middle of view
        int textY = this.maxWidth / 2;

        int textX = (maxWidth - length) / 2;

        canvas.drawText(newString, textX, textY, 6);
        if (e1 != null) {
            canvas.setTextStyle(e1, e1.getImage());
        }
        canvas.setColor(oldColor);
    }

    public final void setText(String text, boolean isService) {

        if(text == null || text.trim().length()<=0){
            return;
        }
        shown = true;
        // Strings are compared by reference, so an equal string in a new object still counts as a
        // change and triggers a repaint.
        if (this.text != text || scrolling != isService) {
            this.text = text;
            this.scrolling = isService;
            map.invalidate();
        }
    }

    /**
     * This method will clear the state of ScrollingTextDecoration
     */
    public final void clear() {
        this.text = "";
        this.scrolling = false;
        this.dotCount = 0;
        this.shown = false;
        map.invalidate();
    }
    // Interface implementations.
    @Override
    public final boolean hitTest(int x, int y) {
        return false;
    }

    @Override
    public final int getLength() {
        return 1;
    }

    public final void advanceDots() {
        if (scrolling) {
            // Cycle through zero to three trailing dots.
            this.dotCount++;
            if (this.dotCount < 0) {
                this.dotCount = 0;
            }
            if (this.dotCount > 3) {
                this.dotCount = 0;
            }
            map.invalidate();
        } else {
            this.dotCount = 0;
        }

    }
}
