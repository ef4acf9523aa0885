/*
 * Draws a map marker as a type-dependent icon with a text bubble above it. setOffset must run
 * before the bubble can be drawn or hit, because it computes both the bubble rectangle and the
 * icon rectangle from the anchor point; until then bounds stays null and drawBubble paints
 * nothing. The icon type also decides whether room for a ">" sign is reserved at the right of the
 * bubble. hitTest always accepts the icon area and accepts the bubble area only while the marker
 * is selected.
 */
package com.fenvovel.map.decoration;

import com.fenvovel.app.UiManager;
import com.fenvovel.framework.ui.ComponentRegistry;
import com.fenvovel.framework.ui.Display2;
import com.fenvovel.framework.ui.TextRenderer;
import com.fenvovel.sdk.api.map.MapEngine;
import com.fenvovel.sdk.framework.map.CanvasPainter;
import com.fenvovel.sdk.framework.map.decoration.TextDecoration;
import com.fenvovel.ui.geometry.Rect2;
import com.fenvovel.ui.uilite.KeyCodes;
import com.fenvovel.ui.uilite.MapUiAdapter;
import com.fenvovel.ui.uilite.ScreenHolder;

public final class MarkerLabelDecoration extends BubbleDecoration
        implements TextDecoration {

    private String text;
    private String label;
    private TextRenderer font;
    private int iconX;
    private int iconY;
    private int iconWidth;
    private int iconHeight;
    private int iconType, value;

    public MarkerLabelDecoration(MapEngine engine, int i, int value, String src, String label) {
        super(engine);
        this.font = UiManager.getInstance().getUiFactory().getFont(1);
        this.iconType = i;
        this.value = value;
        this.text = src;
        this.label = label;

        this.minWidth = 30;
        this.minHeight = 30;
    }
    /**
     * Maps the icon type to a registry resource id; any type not listed falls back to 347.
     */
    private static int iconResource(int i) {

        switch (i) {
        case 1:
            return 344;
        case 2:
            return 345;
        case 3:
            return 346;
        case 7:
            return 349;
        case 8:
            return 348;
        }
        return 347;
    }

    // Room reserved for the ">" marker; types 7 and 8 have none.
    private int labelPadding() {
        return (iconType == 8 || iconType == 7) ? 0 :
               this.font.stringWidth(">") + 4;
    }

    @Override
    protected final void drawBubble(CanvasPainter canvas) {

        if (bounds != null) {

            painter.paint(new MapUiAdapter(canvas), bounds.left, bounds.top, bounds.right, bounds.bottom);
            // The arrow is drawn at the horizontal centre of the bubble, 3 px above its bottom
            // edge.
            canvas.drawImage(ComponentRegistry.getInstance().getComponent(KeyCodes.BUBBLE_ARROW),
                        bounds.left + bounds.width()/2, bounds.bottom - 3, 17);

            canvas.setTextStyle(font, font.getImage());
            canvas.setColor(0xFF000000);
            if (labelPadding() > 0) {
                canvas.drawText(">", bounds.right - labelPadding(),
                           bounds.top + ((bounds.height() - font.getDescent())>> 1), 20);
            }

            // The label is cut to the bubble width minus the ">" room and 6 px, then centred in
            // the part of the bubble left of that room.
            canvas.drawText(ScreenHolder.getScreen().fitText(label, bounds.width() - labelPadding() - 6,
                                                  font, false),
                       bounds.left + ((bounds.right - bounds.left - labelPadding()) / 2),
                       bounds.top + ((bounds.bottom - bounds.top) / 2),
                       3);
        }

    }


    @Override
    public final boolean isOnBubble(int x, int y) {
        return bounds != null && isSelected() &&
        		contains(bounds.left, bounds.top, bounds.right, bounds.bottom, x, y);
    }

    @Override
    public final String getText() {
        return label;
    }

    @Override
    public final boolean hitTest(int x, int y) {
        if (isSelected()) {
            if (contains(iconX, iconY, iconX + iconWidth, iconY + iconHeight, x, y)
                    || (bounds != null && isSelected() && contains(bounds.left, bounds.top, bounds.right, bounds.bottom, x, y))){
                return true;
            }
        } else {
            if (contains(iconX, iconY, iconX + iconWidth, iconY + iconHeight, x, y)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final void setOffset(int x, int y) {

        super.setOffset(x, y);
        // Width is the label width plus 16 px and the ">" room, kept between minWidth and three
        // quarters of the screen width: a 100 px label with 10 px padding gives 126, while on a
        // 320 px screen a 300 px label is cut to 240.
        int width = this.font.stringWidth(this.label) + 16 + this.labelPadding();
        if (width < this.minWidth) {
            width = this.minWidth;
        }

        if (width > (ScreenHolder.getScreen().getWidth() * 3) / 4) {
            width = (ScreenHolder.getScreen().getWidth() * 3) / 4;
        }
        // Height is the font descent plus 16 px, but at least minHeight (30).
        int height = this.font.getDescent() + 16;

        if (height < this.minHeight) {
            height = this.minHeight;
        }
        int px = x - width / 2;
        Display2 icon = ComponentRegistry.getInstance().getComponent(
                     iconResource(this.iconType));
        // The bubble sits above the icon.
        int py = y - (icon.getHeight() / 2) - height - 7;
        this.bounds = new Rect2(px, py, px + width, py + height);

        // The icon rectangle is centred on the anchor point; hitTest checks against it.
        this.iconX = x - icon.getWidth() / 2;
        this.iconY = y - icon.getHeight() / 2;
        this.iconWidth = icon.getWidth();
        this.iconHeight = icon.getHeight();
    }

    @Override
    public final String getSubtext() {
        return text;
    }

    @Override
    protected final void drawBody(CanvasPainter canvas) {

        canvas.drawImage(ComponentRegistry.getInstance().getComponent(
                        iconResource(this.iconType)), this.getOffsetX(), this.getOffsetY(),
                    3);
    }

    // Interface implementations.

    @Override
    public final int getFontSize() {
        return value;
    }

    @Override
    public final int getLength() {
        return 4;
    }

    @Override
    public final int getAlignment() {
        return this.iconType;
    }

}
