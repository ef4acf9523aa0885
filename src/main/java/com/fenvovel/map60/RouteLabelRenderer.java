/*
 * Draws map labels and road lines: callout bubbles pointing at a feature's screen position, tiled
 * name boxes for labelled features, numbered route shields, and polylines styled by road kind.
 * drawCallout dispatches on the feature's category to the rich bubble layout (0, 2, 4, 5), to
 * drawSignLabel (1), or to the superclass (outside 0 to 5). The bubbles share one layout scheme:
 * size to the widest row, cut the title word by word against the left edge, draw a shadow offset
 * by three pixels, and add a pointer triangle. Lines go through the LinePainter created in the
 * constructor, icons through loadIcon, and fonts come from uiContext.
 */
package com.fenvovel.map60;

import com.fenvovel.framework.comm.Connection;
import com.fenvovel.framework.data.BitOps;
import com.fenvovel.framework.data.HandlePool;
import com.fenvovel.framework.map.MapItem;
import com.fenvovel.framework.map.ZoomLevels;
import com.fenvovel.framework.map.features.Feature;
import com.fenvovel.framework.map.features.RoadFeature;
import com.fenvovel.framework.ui.ComponentFactory;
import com.fenvovel.framework.ui.TextRenderer;
import com.fenvovel.framework.ui.Graphics;
import com.fenvovel.framework.ui.Display2;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.ui.uilite.ElementFactory;

public final class RouteLabelRenderer extends FeatureLabelRenderer
    implements Connection
{

    // Label image height, text inset at the top, text inset at the bottom
    private static final int SIZES[][] = {
        {
            25, 4, 8
        }, {
            27, 3, 8
        }, {
            38, 5, 12
        }, {
            54, 6, 16
        }, {
            61, 7, 18
        }, {
            79, 9, 24
        }
    };

    /**
     * Installs a LinePainter on the given data store and provider as drawer, which drawPolyline
     * uses for every kind but 24. Because lineOffset is assigned after super, this value of 4
     * replaces any value the superclass constructor set.
     */
    public RouteLabelRenderer(BitOps dataStore, HandlePool dataProvider,
     ZoomLevels mapContext, ComponentFactory screenContext)
    {
        super(dataStore, dataProvider, mapContext, screenContext);
        drawer = new LinePainter(dataStore, dataProvider);
        lineOffset = 4;
    }

    /**
     * Draws a bubble with one title row and one action row above the feature's screen point, taken
     * from indices 0 and 1. drawCallout calls it for category 1, and a null feature draws nothing.
     */
    private void drawSignLabel(RoadFeature feature, Graphics g)
    {
        if (feature == null)
        {
            return;
        }
        int x = feature.getIndices()[0];
        int y = feature.getIndices()[1];
        String actionText;
        if (feature.getCategory() == 0)
        {
            actionText = CancelableMapTask.getString(0x3f9);
        } else
        {
            actionText = CancelableMapTask.getString(0x3fa);
        }
        String prefix = CancelableMapTask.getString(0x3fb) + ' ';
        // The pointer tip is raised above the anchor by half the height of icon 243.
        int tipY = y - loadIcon(243).getHeight() / 2;
        Display2 actionIcon = loadIcon(10862);
        int iconHeight = actionIcon.getHeight();
        int iconWidth = actionIcon.getWidth();
        TextRenderer titleFont = uiContext.getFont(2);
        TextRenderer actionFont = uiContext.getFont(1);
        // The box takes the wider of two rows: the title plus 2 px each side, or the action row of
        // icon, 3 px gap and text plus 2 px each side.
        int boxWidth = titleFont.stringWidth(feature.getLabel()) + 2 * 2;
        int actionWidth = iconWidth + 3 + actionFont.stringWidth(actionText) + 2 * 2;
        if (boxWidth < actionWidth)
        {
            boxWidth = actionWidth;
        }
        String title = feature.getLabel();
        // Bounding the width by 2x - 30 keeps left = x - boxWidth / 2 at 15 or more. Example: x =
        // 100 allows at most 170 px, so left is at least 15.
        int maxWidth = (x << 1) - 30;
        if (boxWidth > maxWidth)
        {
            // Keep as many whole words as fit and append an ellipsis
            int end = 0;
            int ellipsisWidth = titleFont.stringWidth("...");
            boolean searching = true;
            do
            {
                if (!searching)
                {
                    break;
                }
                // end marks the start of the next word, and each pass measures the prefix up to
                // the next space. The words before end are kept once no space is left or that
                // prefix plus 6 px padding and the ellipsis overflows. Example: "Main Street
                // North" with "Main Street" too wide yields "Main ...". A first word that does not
                // fit yields just "...", and once the search reaches the last word, that word is
                // cut.
                int space = feature.getLabel().indexOf(32, end);
                if (space == -1 || titleFont.stringWidth(feature.getLabel().substring(0, space)) + (3 + 3) + ellipsisWidth > maxWidth)
                {
                    title = feature.getLabel().substring(0, end) + "...";
                    // After cutting, the padding is 3 px per side, and the action row width stays
                    // a lower bound.
                    boxWidth = titleFont.stringWidth(title) + (3 + 3);
                    if (boxWidth < actionWidth)
                    {
                        boxWidth = actionWidth;
                    }
                    searching = false;
                }
                else
                {
                    end = space + 1;
                }
            } while (true);
        }
        int iconRowHeight = actionIcon != null ? actionIcon.getHeight() : 0;
        int titleHeight = titleFont.getHeight();
        boolean iconTaller = iconRowHeight > titleFont.getHeight();
        // The action row is as tall as the taller of the action icon and the title font.
        int rowHeight = iconTaller ? iconRowHeight : titleFont.getHeight();
        int left = x - boxWidth / 2;
        int titleRowHeight = (titleHeight + 2 + 0) * 1;
        // Stacking up from the tip, the code leaves 25 + 8 px, then the action row, then the title
        // row (font height + 2). The white body starts at top - 5 and spans boxHeight, so its
        // bottom edge lands at tipY - 22 whatever the font and icon sizes.
        int top = tipY - 0 - 8 - titleRowHeight - rowHeight - 25;
        // The translucent fill is a shadow drawn first, 3 px right and down from the white body
        // that is painted over it and then outlined.
        g.setTranslucentColor(128, 80, 80, 80);
        int boxHeight = titleRowHeight + rowHeight + 16;
        g.fillRoundRect(left - 10, top - 2, boxWidth + 20, boxHeight, 20, 20);
        g.setColor(-1);
        g.fillRoundRect(left - 13, top - 5, boxWidth + 20, boxHeight, 20, 20);
        g.setColor(-14671840);
        g.strokeRoundRect(left - 13, top - 5, boxWidth + 20, boxHeight, 20, 20);
        g.setColor(-1);
        // The triangle's base sits at top + boxHeight - 6, which is tipY - 23 and the body's last
        // row. The white fill covers the outline there so the pointer joins the bubble, and its
        // two edges are then stroked from the tip.
        g.fillTriangle(x, tipY, x + 6, top + boxHeight - 6, x + 16, top + boxHeight - 6);
        g.setColor(-14671840);
        g.drawLine(x, tipY, x + 16, top + boxHeight - 6);
        g.drawLine(x, tipY, x + 6, top + boxHeight - 6);
        g.setColor(-16777216);
        g.setFont(titleFont);
        // The title is drawn at the horizontal centre of the box.
        drawText(g, title, left + boxWidth / 2, top + 2, getLabelOffset());
        // The action row starts 6 px below top, under the title.
        int rowTop = top + 6 + titleHeight;
        g.setFont(actionFont);
        g.setColor(-16777216);
        // Subtraction binds before >>, so this is (rowHeight - font height) / 2, which centres the
        // text vertically in the row. The icon below is centred the same way.
        int textOffset = rowHeight - actionFont.getHeight() >> 1;
        drawIcon(g, actionIcon, left, (rowHeight - iconHeight >> 1) + rowTop, getBaseSize());
        g.setColor(-16777216);
        drawText(g, actionText, left + iconWidth + 3, rowTop + textOffset, getBaseSize());
    }

    /**
     * Picks the bubble by feature category. Categories 0, 2, 4 and 5 get the name, label and
     * rating bubble with an action row, and category 1 goes to drawSignLabel. Categories outside 0
     * to 5 go to the superclass, and a null feature draws nothing.
     */
    @Override
    public final void drawCallout(RoadFeature feature, Graphics g)
    {
        if (feature == null)
        {
            return;
        }
        byte type = feature.getCategory();
        if (type == 0 || type == 2 || type == 4 || type == 5)
        {
            type = feature.getCategory();
            int x = feature.getIndices()[0];
            int y = feature.getIndices()[1];
            RoadFeature marker = feature;
            PayloadInfo payloadinfo = (PayloadInfo)null;
            String name = payloadinfo.name;
            String label = payloadinfo.label;
            int rating = payloadinfo.count;
            String featureLabel = feature.getLabel();
            // hasRating needs the lowercased feature label to contain "rating" after its first
            // character, since indexOf must return more than 0.
            boolean hasRating = featureLabel != null && featureLabel.toLowerCase().indexOf("rating") > 0;
            // A non-empty label becomes " (label)", to be drawn directly after the name.
            if (label != null && label.length() > 0)
            {
                label = " (" + label + ")";
            }
            String actionText = CancelableMapTask.getString(0x3fa);
            // Here the tip sits the full height of icon 0x13a above the anchor.
            int tipY = (y - loadIcon(0x13a).getHeight()) + 0;
            Display2 actionIcon = loadIcon(10862);
            int iconHeight = actionIcon.getHeight();
            int iconWidth = actionIcon.getWidth();
            Display2 countIcon = loadIcon(0x13b);
            int countIconHeight = countIcon.getHeight();
            int countIconWidth = countIcon.getWidth();
            TextRenderer titleFont = uiContext.getFont(5);
            TextRenderer textFont = uiContext.getFont(4);
            // The title row is as wide as the name plus 4 px plus the label.
            int titleWidth = titleFont.stringWidth(name) + 2 * 2;
            int labelWidth = textFont.stringWidth(label);
            titleWidth += labelWidth;
            int actionWidth = iconWidth + 3 + textFont.stringWidth(actionText) + 2 * 2;
            int minWidth = actionWidth;
            // Categories 4 and 5 also fit a count badge and "to drive there" on the action row.
            // Their minimum width therefore adds that text and the badge icon's width to the
            // action width.
            if (type == 4 || type == 5)
            {
                minWidth = (textFont.stringWidth("to drive there") + 0) + countIconWidth + actionWidth;
            }
            if (titleWidth < minWidth)
            {
                titleWidth = minWidth;
            }
            // This is the same left-edge bound as in drawSignLabel: 2x - 30 keeps the box's left
            // at 15 or more.
            int maxWidth = (x << 1) - 30;
            int boxWidth = titleWidth;
            if (titleWidth > maxWidth)
            {
                // Keep as many whole words of the name as fit and append an ellipsis
                int end = 0;
                int ellipsisWidth = titleFont.stringWidth("...");
                boolean searching;
                for (searching = true; searching;)
                {
                    int space = name.indexOf(32, end);
                    // Only the name is shortened. The label width stays in the measure, so the
                    // parenthesised label is always kept whole.
                    if (space == -1 || titleFont.stringWidth(name.substring(0, space)) + labelWidth + (3 + 3) + ellipsisWidth > maxWidth)
                    {
                        name = name.substring(0, end) + "...";
                        boxWidth = labelWidth + (titleFont.stringWidth(name) + (3 + 3));
                        if (boxWidth < minWidth)
                        {
                            boxWidth = minWidth;
                        }
                        searching = false;
                    } else
                    {
                        end = space + 1;
                    }
                }
            }
            // The action row must fit the taller of the action icon and the count icon, and it is
            // never shorter than the title font.
            int iconRowHeight = Math.max(iconHeight, countIconHeight);
            int titleHeight = titleFont.getHeight();
            Display2 emptyStar = loadIcon(0x131);
            Display2 halfStar = loadIcon(0x133);
            Display2 fullStar = loadIcon(0x132);
            // With a rating, a star row of star height + 2 px is added both to the box height and
            // to the distance above the tip.
            int ratingHeight = hasRating ? emptyStar.getHeight() + 2 : 0;
            int rowHeight = iconRowHeight <= titleFont.getHeight() ? titleFont.getHeight() : iconRowHeight;
            int left = x - boxWidth / 2;
            int titleRowHeight = (titleHeight + 2) * 1;
            // This is the same stacking as in drawSignLabel plus the rating row, so the body's
            // bottom again lands at tipY - 22.
            int top = tipY - 8 - titleRowHeight - rowHeight - ratingHeight - 25;
            g.setTranslucentColor(128, 80, 80, 80);
            int boxHeight = titleRowHeight + rowHeight + ratingHeight + 16;
            g.fillRoundRect(left - 10, top - 2, boxWidth + 20, boxHeight, 20, 20);
            g.setColor(0xffffff);
            g.fillRoundRect(left - 13, top - 5, boxWidth + 20, boxHeight, 20, 20);
            g.setColor(0x202020);
            g.fillTriangle(left - 13, top - 5, boxWidth + 20, boxHeight, 20, 20);
            g.setColor(0xffffff);
            // This pointer is wider: its base ends 20 px right of the tip instead of 16.
            g.fillTriangle(x, tipY, x + 6, top + boxHeight - 6, x + 20, top + boxHeight - 6);
            g.setColor(0x202020);
            g.drawLine(x, tipY, x + 20, top + boxHeight - 6);
            g.drawLine(x, tipY, x + 6, top + boxHeight - 6);
            g.setColor(0);
            g.setFont(titleFont);
            g.drawString(name, left, top + 2, 20);
            g.setColor(-16756993);
            // The label follows the name directly, placed by the width of the name in the title
            // font set just before.
            g.drawString(label, g.getFont().stringWidth(name) + left, top + 2, 20);
            g.setColor(0);
            if (hasRating)
            {
                // Five stars, each one covering ten rating points
                int starX = x - boxWidth / 2;
                // Moving top down by the rating row height places the stars and also pushes the
                // action row down by the same amount.
                top += ratingHeight;
                for (int star = 0; star < 5; star++)
                {
                    // A star is full when at least 8 points remain for it, half from 3 to 7, and
                    // empty below 3. Example: rating 37 gives remainders 37, 27, 17, 7 and -3,
                    // which draw three full stars, one half and one empty.
                    int remaining = rating - star * 10;
                    Display2 starIcon = remaining >= 3 ? remaining >= 8 ? fullStar : halfStar : emptyStar;
                    // A null star image is skipped and takes no horizontal space.
                    if (starIcon != null)
                    {
                        g.drawImage(starIcon, starX, top, 20);
                        starX += starIcon.getWidth() + 2;
                    }
                }

            }
            int rowLeft = x - boxWidth / 2;
            int rowTop = top + titleHeight + 6;
            g.setFont(textFont);
            g.setColor(0);
            int textOffset = rowHeight - textFont.getHeight() >> 1;
            g.drawImage(actionIcon, rowLeft, (rowHeight - iconHeight >> 1) + rowTop, getBaseSize());
            g.setColor(0);
            g.drawString(actionText, rowLeft + (iconWidth + 3), rowTop + textOffset, getBaseSize());
            // Category 4 draws the count icon after the action text with the feature's identifier
            // centred on it, then "to drive there" 3 px past the icon. Category 5 does the same
            // with "*" in place of the number, and categories 0 and 2 end after the action row.
            if (type == 4)
            {
                g.drawImage(countIcon, rowLeft + actionWidth, (rowHeight - countIconHeight >> 1) + rowTop, getBaseSize());
                g.setColor(0xffffff);
                g.drawString("" + feature.getIdentifier(), rowLeft + actionWidth + (countIconWidth / 2), rowTop + textOffset, getLabelOffset());
                g.setColor(0);
                g.drawString("to drive there", rowLeft + actionWidth + (countIconWidth + 3), rowTop + textOffset, getBaseSize());
                return;
            }
            if (type == 5)
            {
                g.drawImage(countIcon, rowLeft + actionWidth, (rowHeight - countIconHeight >> 1) + rowTop, getBaseSize());
                g.setColor(0xffffff);
                g.drawString("*", rowLeft + actionWidth + (countIconWidth / 2), rowTop + textOffset, getLabelOffset());
                g.setColor(0);
                g.drawString("to drive there", rowLeft + actionWidth + (countIconWidth + 3), rowTop + textOffset, getBaseSize());
                return;
            } else
            {
                return;
            }
        }
        if (type == 3)
        {
            RoadFeature marker = feature;
            ConnectionInfo conninfo = (ConnectionInfo)null;
            if (conninfo != null)
            {
                String firstLine = conninfo.serverHost;
                String secondLine = conninfo.serverPath;
                String thirdLine = conninfo.authToken;
                boolean hasFirst = firstLine != null && firstLine.length() > 0;
                boolean hasSecond = secondLine != null && secondLine.length() > 0;
                boolean hasThird = thirdLine != null && thirdLine.length() > 0;
                TextRenderer firstFont = uiContext.getFont(8);
                TextRenderer lineFont = uiContext.getFont(7);
                int tipX = feature.getIndices()[0];
                int tipY = feature.getIndices()[1] - loadIcon(0x1ae).getHeight();
                int textHeight = (hasFirst ? firstFont.getHeight() : 0) + (hasSecond ? lineFont.getHeight() : 0) + (hasThird ? lineFont.getHeight() : 0);
                int textWidth = Math.max(hasFirst ? firstFont.stringWidth(firstLine) : 0,
                        Math.max(hasSecond ? lineFont.stringWidth(secondLine) : 0, hasThird ? lineFont.stringWidth(thirdLine) : 0));
                int left = tipX - textWidth / 2;
                int top = tipY - textHeight - 16 - 8;
                g.setTranslucentColor(128, 80, 80, 80);
                g.fillRoundRect(left - 10, top, textWidth + 26, textHeight + 9, 20, 20);
                g.setColor(0xffffff);
                g.fillRoundRect(left - 13, top - 3, textWidth + 26, textHeight + 9, 20, 20);
                g.setColor(0x202020);
                g.fillTriangle(left - 13, top - 3, textWidth + 26, textHeight + 9, 20, 20);
                g.setColor(0xffffff);
                g.fillTriangle(tipX, tipY, tipX + 6, tipY - 8 - 10, tipX + 20, tipY - 8 - 10);
                g.drawLine(tipX + 6, tipY - 8 - 10, tipX + 20, tipY - 8 - 10);
                g.drawLine(tipX + 6, tipY - 8 - 11, tipX + 20, tipY - 8 - 11);
                g.setColor(0x202020);
                g.drawLine(tipX, tipY, tipX + 6, tipY - 8 - 10);
                g.drawLine(tipX, tipY, tipX + 20, tipY - 8 - 10);
                g.setColor(-14671840);
                if (hasFirst)
                {
                    g.setFont(firstFont);
                    g.drawString(firstLine, left, top + 2, 20);
                    top = firstFont.getHeight() + top;
                }
                g.setFont(lineFont);
                if (hasSecond)
                {
                    g.drawString(secondLine, left, top, getBaseSize());
                    top += lineFont.getHeight();
                }
                if (hasThird)
                {
                    g.drawString(thirdLine, left, top, getBaseSize());
                    return;
                }
            }
        } else
        if (type == 1)
        {
            // Category 1 bubbles are laid out by drawSignLabel.
            drawSignLabel(feature, g);
            return;
        } else
        {
            super.drawCallout(feature, g);
            return;
        }
    }

    /**
     * Draws a feature's name in a box made of a left cap, tiled middle images and a right cap,
     * with a pointer image. The box is centred on the screen position of the feature's first
     * coordinate, and features without a name are skipped.
     */
    @Override
    protected final void drawLabelBox(Graphics g, Feature label)
    {
        if (label.getName() == null)
        {
            return;
        }
        short pointIndices[] = label.getCoordinates();
        short point = pointIndices[0];
        // getSlot with 0 and 1 gives the x and the y of that point.
        int x = dataStore.getSlot(point, (byte)0);
        int y = dataStore.getSlot(point, (byte)1);
        TextRenderer font = ElementFactory.create((Toolkit)uiContext, 109);
        String text = label.getName();
        int textWidth = font.stringWidth(text);
        Display2 leftImage = loadIcon(10727);
        Display2 middleImage = loadIcon(10728);
        Display2 pointerImage = loadIcon(10729);
        Display2 rightImage = loadIcon(10730);
        int leftWidth = leftImage.getWidth();
        rightImage.getWidth();
        int middleWidth = middleImage.getWidth();
        int pointerWidth = pointerImage.getWidth();
        // The box is 16 px wider than the larger of two widths: the text, or two end caps, one
        // middle tile and the pointer side by side.
        int width = Math.max(textWidth, leftImage.getWidth() * 2 + middleWidth + pointerWidth) + 16;
        int height = leftImage.getHeight();
        // The pointer image is drawn from top downward, so its lower edge ends 4 px below the
        // anchor y.
        int top = (y + 4) - pointerImage.getHeight();
        int left = x - (width >> 1);
        // Cap and tile coordinates below are relative to the box's top-left corner.
        g.translate(left, top);
        g.drawImage(leftImage, 0, 0, getBaseSize());
        int middleSpan = width - leftWidth * 2;
        // One extra tile covers the remainder of the division, and the clip trims the overflow.
        // Example: a 50 px span with 16 px tiles draws 4 tiles (64 px), cut to 50. middleWidth
        // must be non-zero here.
        int tiles = middleSpan / middleWidth + 1;
        // Tile the middle image across the span between the two end caps
        g.setClip(leftWidth, 0, middleSpan, middleImage.getHeight());
        for (int tile = 0; tile < tiles; tile++)
        {
            g.drawImage(middleImage, middleWidth * tile + leftWidth, 0, getBaseSize());
        }

        g.resetClip();
        // The right cap is placed at width - leftWidth, so both caps are laid out with the left
        // cap's width.
        g.drawImage(rightImage, width - leftWidth, 0, getBaseSize());
        // The origin is reset for the pointer, which is drawn in screen coordinates 2 px left of
        // centre on x at the box top. The origin then moves back to the box corner for the text.
        g.translate(-left, -top);
        g.drawImage(pointerImage, (x - (pointerWidth >> 1)) - 2, top, getBaseSize());
        g.translate(left, top);
        g.setColor(-16777216);
        g.setFont(font);
        String labelText = label.getName();
        // This centres the text horizontally; since width exceeds textWidth by at least 16, textX
        // is at least 8.
        int textX = (width - textWidth) / 2;
        int topInset = -1;
        int bottomInset = -1;
        // An exact match on the cap image height selects the insets from SIZES.
        for (int row = 0; row < SIZES.length; row++)
        {
            int size[] = SIZES[row];
            if (size[0] == height)
            {
                topInset = size[1];
                bottomInset = size[2];
                break;
            }
        }

        // Unknown image height: derive the insets from it
        if (topInset < 0)
        {
            // Example: height 40 matches no row and gives insets 4 (40 × 0.11 = 4.4, truncated)
            // and 12.
            topInset = (int)((double)height * 0.11D);
            bottomInset = (int)((double)height * 0.3D);
        }
        // The text is centred in the band between the insets. Example: height 38 uses insets 5 and
        // 12, and with a 14 px font textY = (38 - 5 - 12 - 14) / 2 = 3, so the text is drawn at y
        // 8.
        int textY = (height - topInset - bottomInset - font.getHeight()) / 2;
        g.drawString(labelText, textX, topInset + textY, getBaseSize());
        g.translate(-left, -top);
    }

    /**
     * Draws a numbered shield only for labels whose lowercased text starts with usa, usb or usc,
     * which map to kinds 0, 1 and 2; any other label draws nothing.
     */
    @Override
    protected final void drawShield(Graphics g, MapLabelItem shield, int x, int y)
    {
        String name = shield.getLabel().toLowerCase();
        int kind;
        if (name.startsWith("usa"))
        {
            kind = 0;
        } else
        if (name.startsWith("usb"))
        {
            kind = 1;
        } else
        if (name.startsWith("usc"))
        {
            kind = 2;
        } else
        {
            return;
        }
        try
        {
            // substring(4) skips the three-letter prefix and one more character. A label of
            // exactly three characters makes substring throw, which the catch absorbs, so nothing
            // is drawn.
            String number = name.substring(4);
            // Only numbers of 1 to 3 characters have a shield icon.
            if (number.length() != 0 && number.length() <= 3)
            {
                // shieldIconIds is ordered by digit count first and kind second. Example:
                // "usb-101" gives number "101" and index (3 - 1) × 3 + 1 = 7.
                int iconIndex = (number.length() - 1) * 3 + kind;
                Display2 icon = loadIcon(shieldIconIds[iconIndex]);
                // An icon that is null or has no native image draws nothing.
                if (icon != null && icon.getNativeImage() != null)
                {
                    int width = icon.getWidth();
                    int height = icon.getHeight();
                    // Kind 0 gets a different text colour from kinds 1 and 2.
                    int color = kind == 0 ? -1 : -16777216;
                    g.setFont(ElementFactory.create((Toolkit)uiContext, 110));
                    // The origin moves so that the icon's bottom centre would sit on (x, y), and
                    // the image is then drawn 2 px right and 12 px down from there.
                    int left = x - (width >> 1);
                    int top = y - icon.getHeight();
                    g.translate(left, top);
                    g.drawImage(icon, 0 + 2, 0 + 12, getBaseSize());
                    g.setColor(color);
                    int textX;
                    int textY;
                    // Horizontally the number sits at 2 + width / 2, the icon's centre after its 2
                    // px shift. Vertically it sits 13 px below mid-height for kinds 0 and 2 and
                    // one pixel higher for kind 1.
                    if (kind == 2)
                    {
                        textX = 2 + width / 2;
                        textY = 13 + height / 2;
                    } else
                    if (kind == 0)
                    {
                        textX = 2 + width / 2;
                        textY = 13 + height / 2;
                    } else
                    {
                        textX = 2 + width / 2;
                        textY = 12 + height / 2;
                    }
                    g.drawString(number, textX, textY, getStrokeWidth());
                    g.translate(-left, -top);
                }
            }
        }
        catch (Throwable throwable)
        {
            // Shields that cannot be resolved or drawn are skipped
        }
    }

    @Override
    protected final boolean drawHighlight(Graphics g, Feature label, boolean outline, int zoomLevel)
    {
        // Forwards the call unchanged to the superclass.
        return super.drawHighlight(g, label, outline, zoomLevel);
    }

    /**
     * Draws one road line in the colour from getFeatureColor, choosing the drawing style by road
     * kind. It returns true for every kind, including the kinds it draws nothing for.
     */
    @Override
    protected final boolean drawPolyline(Graphics g, MapItem line, boolean outline, int zoomLevel)
    {
        // Loaded lines give their point count through getSize and their int points through
        // getOffsets; other lines are counted by the length of their short coordinate array.
        boolean intPoints = line.isLoadedState();
        int count = intPoints ? line.getSize() : line.getCoordinates().length;
        int points[] = line.getOffsets();
        byte roadType = line.getKind();
        g.setColor(getFeatureColor(line, zoomLevel, outline));
        // Kinds 1 to 8 are drawn only when outline is true, as plain lines clipped to the
        // painter's area from (0, 0) to (width - 1, height - 1).
        if (roadType > 0 && roadType <= 8)
        {
            if (outline)
            {
                if (intPoints)
                {
                    drawer.drawLines(g, count, false, points, 0, 0, drawer.width - 1, drawer.height - 1);
                } else
                {
                    drawer.drawShortLines(g, count, false, line.getCoordinates(), 0, 0, drawer.width - 1, drawer.height - 1);
                }
            }
        } else
        if (roadType >= 11 && roadType <= 17 || roadType == 25)
        {
            // Kinds 11 to 17 and 25 are drawn as wide strokes. A dirty line takes the zoom's
            // general width, and any other line takes a width for its kind at that zoom.
            int lineWidth;
            if (line.isDirty())
            {
                lineWidth = colorScheme.widthForZoom(zoomLevel);
            } else
            {
                lineWidth = colorScheme.codeOffset(line.getKind(), zoomLevel);
            }
            // Without outline, a width under 2 is raised by one: 0 becomes 1 and 1 becomes 2.
            if (!outline && lineWidth < 2)
            {
                lineWidth++;
            }
            // The outline stroke is 2 px wider than the width and is skipped for widths of 1 or
            // less. Example: width 3 gives a 5 px outline and a 3 px fill, while width 1 gives no
            // outline and a 2 px fill.
            if (outline)
            {
                if (lineWidth > 1)
                {
                    if (intPoints)
                    {
                        drawer.drawCheckedPoints(g, line.getOffsets(), lineWidth + 2, count);
                    } else
                    {
                        drawer.drawRoute(g, line.getCoordinates(), lineWidth + 2);
                    }
                }
            } else
            if (lineWidth > 0)
            {
                if (intPoints)
                {
                    drawer.drawCheckedPoints(g, line.getOffsets(), lineWidth, count);
                } else
                {
                    drawer.drawRoute(g, line.getCoordinates(), lineWidth);
                }
            }
        } else
        if (roadType == 23)
        {
            // Kind 23 is drawn dashed and kind 24 as an int path, both only when outline is true.
            if (outline)
            {
                drawer.drawDashedPath(g, points);
            }
        } else
        if (roadType == 24 && outline)
        {
            LinePainter.drawIntPath(g, points, count);
        }
        return true;
    }

}
