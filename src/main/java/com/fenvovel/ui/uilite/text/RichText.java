/*
 * Holds an ordered list of typed text tokens and draws them on one line. Types 10–13 open font
 * spans and 20–23 open color spans; a token with eof set closes the innermost span of its kind.
 * drawText walks the list with font and color stacks. measureWidth and hasLink cache their answers
 * until addToken resets them.
 */
package com.fenvovel.ui.uilite.text;

import com.fenvovel.browsercore.framework.TextPageLoader;
import com.fenvovel.framework.ui.Graphics;
import com.fenvovel.framework.ui.TextRenderer;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.module.AppSettings;

import java.util.Stack;
import java.util.Vector;

public final class RichText {
    /**
     * Tri-state: -1 is unknown, 0 means no type-10 token, 1 means at least one.
     */
    private int hasLinkCache = -1;
    /**
     * The sum from measureWidth, or -1 until it is computed; the renderers passed on the first
     * call decide the stored value.
     */
    private int cachedWidth = -1;

    public Vector tokens;

    public RichText() {
        tokens = new Vector();
    }

    /**
     * Measures type-10 tokens with linkFont and every other token with f. Example: widths 30 and
     * 12 give 42, which is cached.
     */
    public final int measureWidth(TextRenderer f, TextRenderer linkFont) {
        if (cachedWidth >= 0) {
            return cachedWidth;
        } else if (tokens.isEmpty()) {
            return 0;
        } else {
            int width = 0;
            for (int i = tokens.size() - 1; i >= 0; i--) {
                TextToken token = (TextToken) tokens.elementAt(i);
                // type 10 is a link
                if (token.type == 10) {
                    width += linkFont.stringWidth(token.text);
                } else {
                    width += f.stringWidth(token.text);
                }
            }
            cachedWidth = width;
            return width;
        }
    }

    public final void drawText(Graphics g, int x, int y, TextRenderer font,
                               TextRenderer linkFont, int maxWidth, Toolkit toolkit) {

        // The top of each stack is the current style; an empty stack means the caller's color or
        // the given font.
        Stack colorSkipList = new Stack();
        Stack fonts = new Stack();
        int savedColor = g.getColor();
        TextRenderer savedFont = g.getTextRenderer();
        int currentColor = savedColor;
        TextRenderer currentFont = font;
        int usedWidth = 0;

        // Builds a link font from the current renderer's height with 8 OR-ed in, and its descent.
        if (linkFont == null) {
            linkFont = toolkit.createRendererSized(g.getTextRenderer().getHeight() | 8, g.getTextRenderer().getDescent());

        }
        int textWidth;
        TextToken token;
        // rightEdge is fixed from the starting x, and usedWidth counts what was drawn. Example: x
        // 10, maxWidth 100, two 60-wide tokens: the first draws at 10; then 70+60 exceeds 110, so
        // the second is ellipsized into 40 and the loop ends.
        int rightEdge = x + maxWidth;
        for (int i = 0; i < tokens.size(); i++) {
            textWidth = 0;
            token = (TextToken) tokens.elementAt(i);
            // A close pops its stack and falls back to the new top or the base style. A close with
            // nothing open is tolerated, and closes below type 10 do nothing.
            if (token.eof) {

                // pop font or color: types from 20 are colors, from 10 fonts
                if (token.type >= 20) {
                    if (!colorSkipList.isEmpty()) {
                        colorSkipList.pop();
                        if (!colorSkipList.isEmpty()) {
                            currentColor = ((Integer) colorSkipList.peek()).intValue();
                        } else {
                            currentColor = savedColor;
                        }
                    } else {
                        currentColor = savedColor;
                    }
                } else if (token.type >= 10) {
                    if (!fonts.isEmpty()) {
                        fonts.pop();
                        if (!fonts.isEmpty()) {
                            currentFont = (TextRenderer) fonts.peek();
                        } else {
                            currentFont = font;
                        }
                    } else {
                        currentFont = font;
                    }
                }
                continue;
            }
            if (token.type == 0 && token.text.length() == 0) // skip for now
            {
                continue;
            }
            g.setFont(currentFont); // Apply current font.
            // Opening types push a new font or a fixed ARGB color; types 12 and 13 build the same
            // renderer.
            switch (token.type) {
                case 10:
                    currentFont = linkFont;
                    fonts.push(currentFont);
                    break;
                case 11:
                    currentFont = toolkit.createRendererSized(g.getTextRenderer().getHeight() | 10, g.getTextRenderer().getDescent());
                    fonts.push(currentFont);
                    // For one region setting and token text Premium, y moves up 4 for this token
                    // and all later ones.
                    if ("SprintPCS".equalsIgnoreCase(AppSettings.getInstance().region) && token.text.equalsIgnoreCase("Premium")) {
                        y = y - 4;
                    }
                    break;
                case 12:

                    currentFont = toolkit.createRendererSized(g.getTextRenderer().getHeight() | 12, g.getTextRenderer().getDescent());
                    fonts.push(currentFont);
                    break;
                case 13:

                    currentFont = toolkit.createRendererSized(g.getTextRenderer().getHeight() | 12, g.getTextRenderer().getDescent());
                    fonts.push(currentFont);

                    break;
                case 23:
                    currentColor = 0xFFDBDBDB;
                    colorSkipList.push(new Integer(0xFFDBDBDB));
                    break;
                case 20:
                    currentColor = 0xFFFF0000;
                    colorSkipList.push(new Integer(0xFFFF0000));
                    break;
                case 22:
                    currentColor = 0xFFFFFFFF;
                    colorSkipList.push(new Integer(0xFFFFFFFF));
                    break;
                case 21:
                    currentColor = 0xFF004EFF;
                    colorSkipList.push(new Integer(0xFF004EFF));
                    break;
            }
            g.setColor(currentColor);
            g.setFont(currentFont);
            // Style tokens with empty text only change the stacks.
            if (token.text.length() == 0) // Just calculate the width of token when the text length is greater than 0 
            {
                continue;
            }

            textWidth = g.getTextRenderer().stringWidth(token.text);
            String viewText = token.text;
            // A maxWidth of zero or less turns clipping off.
            if (maxWidth > 0 && (x + textWidth) > rightEdge) {
                viewText = TextPageLoader.ellipsize(token.text, maxWidth - usedWidth, g.getTextRenderer(), false);

                textWidth = 0;
            }

            // actually draw the text of token
            g.drawString(viewText, x, y, 20);

            // Only ellipsizing or a zero-width string leaves textWidth at 0; either one stops
            // drawing.
            if (textWidth == 0) {
                break;  // Ellipsized
            }
            x += textWidth;
            usedWidth += textWidth;
        }

        g.setColor(savedColor);
        g.setFont(savedFont);
    }

    public final void addToken(TextToken t) {
        hasLinkCache = -1;
        cachedWidth = -1;
        tokens.addElement(t);
    }

    /**
     * Scans from the end, stops at the first link, and stores the result.
     */
    public final boolean hasLink() {
        if (hasLinkCache < 0) {
            hasLinkCache = 0;
            for (int i = tokens.size() - 1; i >= 0; i--) {
                TextToken t = (TextToken) tokens.elementAt(i);
                if (t.type == 10) {
                    hasLinkCache = 1;
                    break;
                }
            }
            return hasLinkCache == 1;
        } else {
            return hasLinkCache == 1;
        }
    }

    /**
     * Skips type 0 and 59. A close removes all earlier kept tokens of its type, so [open 20, open
     * 10, close 20] gives [open 10].
     */
    public final Vector getVisibleTokens() {
        Vector visibleTokens = new Vector();
        for (int i = 0; i < this.tokens.size(); i++) {
            TextToken t = (TextToken) this.tokens.elementAt(i);
            if (t.type == 0 || t.type == 59) {
                continue; // does not care
            }
            if (t.eof) {
                for (int j = visibleTokens.size() - 1; j >= 0; j--) {
                    TextToken earlier = (TextToken) visibleTokens.elementAt(j);
                    if (earlier.type == t.type) {
                        visibleTokens.removeElement(earlier);
                    }
                }
                continue;
            }
            visibleTokens.addElement(t);
        }

        return visibleTokens;
    }

    @Override
    public final String toString() {
        String result = "";
        for (int i = 0; i < tokens.size(); i++) {
            TextToken t = (TextToken) tokens.elementAt(i);
            result += "[Type: " + t.type + ", text: " + t.text + ", isEOF: " + t.eof + "]  ";
        }
        return result;
    }

}
