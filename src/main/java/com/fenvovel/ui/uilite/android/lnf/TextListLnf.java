/*
 * Paints a TextItem. It first draws a background image, or a filled rectangle when the dirty flag
 * is set. It then draws each RichText row of getSubItems from top to bottom, placing each row by
 * getTextAlignment. Alignment 3 justifies every row but the last: it splits the row's first token
 * on spaces and spreads the spare inner width across the gaps. Each row advances y by getAlignment
 * plus the row height, whether or not the row lies in the clip, so rows keep their places when
 * some are skipped.
 */
package com.fenvovel.ui.uilite.android.lnf;

import com.fenvovel.framework.ui.Display2;
import com.fenvovel.framework.ui.Graphics;
import com.fenvovel.framework.ui.TextRenderer;
import com.fenvovel.framework.uilite.Component;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.framework.uilite.lnf.BaseLookAndFeel;
import com.fenvovel.framework.uilite.lnf.LookAndFeel;
import com.fenvovel.ui.uilite.android.TextItem;
import com.fenvovel.ui.uilite.text.RichText;
import com.fenvovel.ui.uilite.text.TextToken;

import java.util.Vector;

public final class TextListLnf extends BaseLookAndFeel implements
        LookAndFeel
{

    private Toolkit parent;

    public TextListLnf(Toolkit uiLiteFactory)
    {
        super();
        this.parent = uiLiteFactory;
    }

    @Override
    public final void onShow(Graphics g, Component target)
    {

        // Store original clip color
        int oldColor = g.getColor();
        TextRenderer font = g.getTextRenderer();
        int x = 0, y = 0, y2 = 0;

        TextItem item = (TextItem) target;
        Display2 image = item.getImage(false);
        // The image takes precedence, so the dirty fill is used only when the item has no image.
        if (image != null)
            g.drawImage(image, 0, 0, 20);
        else if (item.dirty)
        {
            g.setColor(item.measure(false));
            g.fillRect(0, 0, item.getScrollOffset(), item.getZoom());
        }

        if (item.getSubItems() == null || item.getSubItems().isEmpty())
            return;

        g.setColor(target.getPreferredWidth(false));

        // The first row starts at getX.
        y = item.getX(); // initial offset

        // y2 is the inner width: getScrollOffset 200, getPaddingLeft 10 and getHeight2 10 give
        // 180.
        y2 = item.getScrollOffset() - item.getPaddingLeft() - item.getHeight2();

        for (int i = 0, size = item.getSubItems().size(); i < size; i++)
        {
            RichText t = (RichText) item.getSubItems().elementAt(i);
            // The row height is the descent of getBorder. A row with a link uses the larger of
            // that descent and the getTextStyle descent.
            int runaroundY = item.getBorder().getDescent();
            if (t.hasLink())
            {
                runaroundY =
                        item.getTextStyle().getDescent() > item
                                .getBorder().getDescent() ? item
                                .getTextStyle().getDescent() : item
                                .getBorder().getDescent();
            }
            // Rows outside the clip are not drawn, but y still advances below.
            if (g.intersects(x, y, item.getScrollOffset(),
                    runaroundY))
            {
                // Alignment 0 and 3 start at getPaddingLeft, 1 centres within y2, and 2 aligns to the
                // right inner edge.
                if (item.getTextAlignment() == 0)
                {
                    x = item.getPaddingLeft();
                }
                else if (item.getTextAlignment() == 1)
                {
                    // Centring example: padding 10, y2 180 and a text width of 100 give x = 10 +
                    // 40 = 50.
                    x = item.getPaddingLeft()
                            + (y2 - t.measureWidth(item.getBorder(),
                            item.getTextStyle()))
                            / 2;
                }
                else if (item.getTextAlignment() == 2)
                {
                    // Right alignment example: getScrollOffset 200, getHeight2 10 and a text width
                    // of 100 give x 90.
                    x = item.getScrollOffset()
                            - item.getHeight2()
                            - t.measureWidth(
                            item.getBorder(),
                            item.getTextStyle());
                }
                else if (item.getTextAlignment() == 3)
                {
                    x = item.getPaddingLeft();
                }

                // The last row is not justified and is drawn from getPaddingLeft.
                if (item.getTextAlignment() == 3
                    && i != (item.getSubItems().size() - 1))
                {
                    // justify Text
                    TextToken oldToken = (TextToken) t.tokens
                            .elementAt(0);
                    String val = oldToken.text;
                    Vector v = new Vector();
                    int len = 0;
                    int start = 0;
                    // Each piece that ends at a space becomes a word, and the text after the last
                    // space becomes the final word. "ab cd ef" gives ab, cd and ef. Two spaces in
                    // a row give an empty word.
                    while (start < val.length())
                    {
                        String str = val.substring(start);
                        int nextIndex = str.indexOf(' ');
                        // A text with no space yields no words, so the row is drawn unjustified
                        // below and x is reset.
                        if (nextIndex == -1 && start == 0)
                            break;
                        else if (nextIndex == -1)
                        {
                            v.addElement(str);
                            len += item.getBorder().stringWidth(str);
                            break;
                        }
                        str = str.substring(0, nextIndex);
                        len += item.getBorder().stringWidth(str);
                        v.addElement(str);
                        start = start + nextIndex + 1;
                    }

                    if (v.size() != 0)
                    {
                        // get the gap length and extra pixels
                        int gapLength = y2 - len;
                        // The spare width is shared over the gaps between words, using one gap for
                        // a single word. With y2 180, words totalling 151 pixels and 4 words there
                        // are 3 gaps. gapLength is 29 / 3 = 9 and extraPixels is 3 * 10 - 29 = 1,
                        // so gap 0 gets 9 and gaps 1 and 2 get 10, which uses all 29 pixels.
                        int space =
                                v.size() - 1 == 0 ? 1 : v.size() - 1;
                        gapLength = gapLength / space;
                        // words from this index on get one extra pixel
                        int extraPixels =
                                space * (gapLength + 1) - (y2 - len);

                        for (int j = 0; j < v.size(); j++)
                        {
                            String word = (String) v.elementAt(j);
                            int wordMeasure = item.getBorder()
                                    .stringWidth(word);

                            // Each word is drawn as its own RichText, keeping the type of the
                            // original token.
                            TextToken token = new TextToken(
                                    oldToken.type, word);
                            RichText richText = new RichText();

                            richText.addToken(token);
                            richText.drawText(g, x, y, item.getBorder(),
                                    item.getTextStyle(),
                                    -1, parent);

                            if (j >= extraPixels)
                            {
                                x = x + gapLength + wordMeasure + 1;
                            }
                            else
                            {
                                x = x + gapLength + wordMeasure;
                            }
                        }
                        // x is reset to 0 after a justified row.
                        x = 0;
                    }
                    else
                    {
                        t.drawText(g, x, y, item.getBorder(), item
                                .getTextStyle(), -1, parent);
                        x = 0;
                    }
                }
                else
                {
                    t.drawText(g, x, y, item.getBorder(), item
                            .getTextStyle(), -1, parent);
                }
            }
            // getAlignment acts as the spacing between rows.
            y = y + item.getAlignment() + runaroundY;
        }
        // This restores the colour and font saved at the start of onShow.
        g.setColor(oldColor);
        g.setFont(font);
    }
}
