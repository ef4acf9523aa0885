/*
 * Draws a text label over the image of a LabelFeature base. The constructor picks the base's ids
 * from the toplines flag and the font from MapConfig.useCache. render draws the base, places the
 * text from the font metrics and image size, and then restores the caller's color and font.
 */
package com.fenvovel.map60;

import com.fenvovel.framework.ui.ComponentFactory;
import com.fenvovel.framework.ui.Graphics;
import com.fenvovel.framework.ui.TextRenderer;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.ui.uilite.ElementFactory;

final class CompassLabel extends LabelFeature {
    String[] compassLabels = new String[]{"N", "NE", "E", "SE", "S", "SW", "W", "NW"};
    String text = "";
    /**
     * Holds the text drawn by the last completed render; it only changes there, and render returns
     * early while text is empty.
     */
    String lastText = "?";
    private TextRenderer textFont;
    boolean large;

    CompassLabel(FeatureLabelRenderer place, ComponentFactory factory, int type, boolean toplines) {
        super(place, toplines ? 10625 : 10624, toplines ? 10623 : 607, 24);
        if (MapConfig.useCache) {
            this.textFont = ElementFactory.create((Toolkit) factory, 117);
        } else {
            this.textFont = factory.createRenderer(8);
        }
        this.large = toplines;
    }

    @Override
    public final void render(Graphics graphics, int x, int y) {
        // Nothing is drawn, not even the base, while text is empty or the base is hidden.
        if (this.text.length() != 0 && this.base.isShowing()) {
            super.render(graphics, x, y);
            int startX = this.base.computeX(x);
            int startY = this.base.computeY(y);
            int previousColor = graphics.getColor();
            TextRenderer previousText = graphics.getTextRenderer();
            try {
                graphics.setFont(this.textFont);
                graphics.setColor(-16777216);
                int drawWidth = this.textFont.stringWidth(this.text);
                int labelWidth = this.textFont.stringWidth("SW");
                int imageHeight = this.base.refreshImage().getHeight();
                if (MapConfig.useCache) {
                    int maxWidth = this.base.refreshImage().getWidth() - 4 - 6 - 35;
                    startX -= 6;
                    if (labelWidth < maxWidth) {
                        // Shifts the start by half the gap between the text width and the
                        // available width, and only while the width of "SW" is below that limit.
                        // In the uncached branch, a 20-wide text gives (20 - 34) / 2 = -7, a move
                        // of 7 to the left.
                        startX += (drawWidth - maxWidth) / 2;
                    }
                } else if (labelWidth < 34) {
                    startX += (drawWidth - 34) / 2;
                }
                // Centres the text vertically in the image: an image 24 high with a descent of 4
                // puts textY 10 below startY.
                int textY = startY + (imageHeight - this.textFont.getDescent()) / 2;
                graphics.drawString(this.text, startX - 1, textY, this.base.getAlignment());
                this.lastText = this.text;
            } finally {
                graphics.setColor(previousColor);
                graphics.setFont(previousText);
            }
        }
    }
}
