/*
 * Draws a pager bar with previous and next arrows at its two ends and up to three centered text
 * lines between them, and turns taps on the arrows into key events for the model's listener. index
 * and count decide which arrows exist: previous is hidden at index 0 and next at index count - 1,
 * and touch handling uses the same tests. layoutRects derives every rectangle from the size of the
 * bar's image and the current panel model, and paint calls it first on each frame. The text and
 * page fields have package access and are written directly by NavContainerView2 before it asks for
 * a repaint.
 */
package com.fenvovel.ui.uilite.android.nav;

import android.content.Context;
import android.view.MotionEvent;

import com.fenvovel.browsercore.framework.TextPageLoader;
import com.fenvovel.framework.res.ResourceStore;
import com.fenvovel.framework.ui.ComponentRegistry;
import com.fenvovel.framework.ui.Display2;
import com.fenvovel.framework.ui.EventFilter;
import com.fenvovel.framework.ui.Graphics;
import com.fenvovel.framework.ui.InputEvent;
import com.fenvovel.framework.ui.TextRenderer;
import com.fenvovel.framework.uilite.Model;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.ui.geometry.Rect2;
import com.fenvovel.ui.uilite.ElementFactory;
import com.fenvovel.ui.uilite.android.FontSizeProvider;

public final class NavPagerBar extends NavBaseView {
    
    /**
     * Zero-based page position; paint also skips the primary text when this is -1.
     */
    int             index;
    /**
     * Page total; the next arrow is hidden when index equals count - 1.
     */
    int             count;
    private Rect2 prevRect;
    private Rect2 nextRect;
    private Rect2 primaryRect;
    private Rect2 secondaryRect;
    private Rect2 tertiaryRect;
    private boolean         prevPressed;
    private boolean         nextPressed;

    /**
     * Size of the reference image at the last layout; layoutRects returns early while the size
     * matches, so rectangles are rebuilt only when it changes.
     */
    private int             lastWidth  = 0;
    private int             lastHeight = 0;
    String          primaryText;
    String          secondaryText;
    String          tertiaryText;
    private TextRenderer    primaryFont;
    private TextRenderer    secondaryFont;
    private TextRenderer    tertiaryFont;

    public NavPagerBar(int id, Context context, Toolkit toolkit) {
        super(id, context, toolkit);
        prevPressed = false;
        nextPressed = false;
        // The three renderers are created once here and serve both as row heights in layout and as
        // fonts in paint.
        primaryFont = ElementFactory.create(resourceLoader, 126);
        secondaryFont = ElementFactory.create(resourceLoader, 127);
        tertiaryFont = ElementFactory.create(resourceLoader, 125);

        // When neither image is available yet, this returns without building rectangles, and a
        // later call from paint builds them.
        layoutRects();
    }



    private void sendKeyEvent(int moveDirection) {
        Model model = getModel();
        // Direction 0 (previous) sends key code -202, and any other value (next) sends -200.
        int keyCode = moveDirection != 0 ? -200 : -202;
        InputEvent event = resourceLoader.createEvent(2, 0,
                keyCode, model);
        // The event reaches the model's listener only when a model, an event and a listener all
        // exist; otherwise the tap has no effect.
        if (model != null && event != null) {
            EventFilter filter = model.getListener();
            if (filter != null) {
                filter.accept(event);
            }
        }
    }

    /**
     * Half-open test: a point on the left or top edge is inside, while one on the right or bottom
     * edge is not.
     */
    private static boolean contains(int x, int y, Rect2 r2) {
        return x >= r2.left && x < r2.right && y >= r2.top
                && y < r2.bottom;
    }

    private void layoutRects() {
        Display2 ref;
        // The image fetched with false is preferred, and the one fetched with true is the
        // fallback.
        if (getImage(false) != null) {
            ref = getImage(false);
        } else {
            ref = getImage(true);
        }
        if (ref == null) {
            return;
        }

        int w = ref.getWidth();
        int h = ref.getHeight();

        if (w == lastWidth && h == lastHeight) {
            return;
        }
        lastWidth = w;
        lastHeight = h;
        int navPanelModel = FontSizeProvider.getInstance().getNavPanelModel();

        // prev

        prevRect = new Rect2();
        prevRect.left = 0;
        prevRect.top = 0;
        Display2 prev = ComponentRegistry
                .getInstance().getComponent(10803);
        // Each arrow area is the width of image 10803 plus 6 px and the full bar height, and next
        // mirrors it at the right edge. Example: a 40 px image in a 320 px bar gives prev 0..46
        // and next 274..320.
        prevRect.right = prevRect.left + prev.getWidth() + 6;
        prevRect.bottom = prevRect.top +  h;

        // next
        nextRect = new Rect2();
        nextRect.left = w - prevRect.width();
        nextRect.top = 0;
        nextRect.right = w;
        nextRect.bottom = prevRect.bottom;

        // infobar
        int height;
        // Descents serve as row heights: model 0 stacks the primary and secondary rows, other
        // models size their shared row by the larger descent, and the tertiary row is added in
        // both cases.
        if (navPanelModel == 0) {
            // two-row
            height = primaryFont.getDescent() + secondaryFont.getDescent();
        } else {
            // one-row
            height = primaryFont.getDescent() > secondaryFont.getDescent() ? primaryFont
                    .getDescent()
                    : secondaryFont.getDescent();
        }
        height += tertiaryFont.getDescent();

        // Centers the text block vertically, clamped to 0 when it is taller than the bar. Example:
        // h = 60 with descents 20, 16 and 14 in model 0 gives height 50 and y = 5, so primary
        // spans 5..25, secondary 25..41 and tertiary 41..55.
        int y = h - height;
        y = y >> 1;
        if (y < 0) {
            y = 0;
        }
        int offset = 0;

        primaryRect = new Rect2();
        primaryRect.left = prevRect.right + offset;
        primaryRect.top = y;
        primaryRect.bottom = y + primaryFont.getDescent();
        primaryRect.right = nextRect.left - offset;

        // In the other models secondaryRect is the same object as primaryRect, so both name one
        // area.
        if (navPanelModel == 0) {
            // two-row: secondary text below the primary text
            secondaryRect = new Rect2();
            secondaryRect.left = primaryRect.left;
            secondaryRect.top = primaryRect.bottom;
            secondaryRect.bottom = secondaryRect.top + secondaryFont.getDescent();
            secondaryRect.right = secondaryRect.left + primaryRect.width();
        } else {
            // one-row: same as primary text
            secondaryRect = primaryRect;
        }

        tertiaryRect = new Rect2();
        tertiaryRect.left = primaryRect.left;
        // The tertiary row is anchored from the bottom with the same margin y as the top, so it
        // ends y px above the bar's bottom edge.
        tertiaryRect.bottom = h - y;
        tertiaryRect.top = tertiaryRect.bottom - tertiaryFont.getDescent();
        tertiaryRect.right = secondaryRect.right;
    }

    @Override
    public final void paint(Graphics g) {
        // The caller's color and renderer are saved here and restored at the end, and each text
        // block below also saves and restores them around its own changes.
        TextRenderer previousTextRenderer = g.getTextRenderer();
        int previousColor = g.getColor();

        // Runs on every paint so a changed image size is laid out before drawing; the cached size
        // makes calls with an unchanged size return at once.
        layoutRects();

        ResourceStore res = resourceLoader.getResources();
        Display2 prevImage = null;
        Display2 nextImage = null;
        // Arrow images depend on pressed state: 10803 or 10804 for previous and 10805 or 10806 for
        // next, and no image is created for a hidden arrow.
        if (index != 0) {
            int imageId = prevPressed ? 10803
                    : 10804;
            prevImage = resourceLoader.createDisplay(imageId, 0, res);
        }
        if (index != count - 1) {
            int imageId = nextPressed ? 10805
                    : 10806 ;
            nextImage = resourceLoader.createDisplay(imageId, 0, res);
        }

        if (prevImage != null) {
            // Each block draws in its rectangle's own coordinates: translate, clip, draw centered,
            // then reset the clip and undo the translation so the next block starts from the
            // original origin.
            g.translate(prevRect.left, prevRect.top);
            g.clipRect(0, 0, prevRect.width(), prevRect.height());

            // Example: a 46 px wide area with a 40 px image gives x = 3.
            int x = (prevRect.width() - prevImage.getWidth()) / 2;
            int y = (prevRect.height() - prevImage.getHeight()) / 2;
            g.drawImage(prevImage, x, y, 20);
            g.resetClip();

            g.translate(-prevRect.left, -prevRect.top);
        }
        if (nextImage != null) {
            g.translate(nextRect.left, nextRect.top);
            g.clipRect(0, 0, nextRect.width(), nextRect.height());

            int x = (nextRect.width() - nextImage.getWidth()) / 2;
            int y = (nextRect.height() - nextImage.getHeight()) / 2;
            g.drawImage(nextImage, x, y, 20);
            g.resetClip();

            g.translate(-nextRect.left, -nextRect.top);
        }

        // draw primary text
        if (primaryText != null && index != -1) {
            int color = g.getColor();
            TextRenderer renderer = g.getTextRenderer();
            g.translate(primaryRect.left, primaryRect.top);
            g.clipRect(0, 0, primaryRect.width(), primaryRect.height());
            g.setColor(0xffffffff);

            g.setFont(primaryFont);
            int x, y;
            // for one-row, combine primary and secondary text
            String text = "";
            // In model 0 only primaryText is drawn here. Otherwise it is joined with
            // secondaryText, e.g. "A" and "B" give "A, B", and an empty secondaryText gives
            // primaryText alone.
            int model = FontSizeProvider.getInstance().getNavPanelModel();
            if (model == 0) {
                text = primaryText;
            } else if (secondaryText != null && secondaryText.length() > 0) {
                text = primaryText + ", " + secondaryText;
            } else {
                text = primaryText;
            }

            // x is centered on the full text width and clamped to 0, and only then is the text
            // passed through TextPageLoader.ellipsize with the rectangle width.
            x = (primaryRect.width() - g.getTextRenderer().stringWidth(text)) >> 1;
            if (x < 0) {
                x = 0;
            }
            // y centers the renderer's descent inside the rectangle height, with the same clamp at
            // 0.
            y = (primaryRect.height() - g.getTextRenderer().getDescent()) >> 1;
            if (y < 0) {
                y = 0;
            }
            text = TextPageLoader.ellipsize(text, primaryRect.width(), g
                    .getTextRenderer(), false);
            g.drawString(text, x, y, 20);
            g.resetClip();

            g.translate(-primaryRect.left, -primaryRect.top);

            g.setColor(color);
            g.setFont(renderer);
        }

        // Secondary text gets its own drawing pass unless the model is 1; in model 0 that pass
        // places it in its own row below the primary.
        int model = FontSizeProvider.getInstance()
                .getNavPanelModel();
        // draw secondary text
        if (model != 1) {
            if (secondaryText != null && secondaryText.length() != 0) {
                int color = g.getColor();
                TextRenderer renderer = g.getTextRenderer();
                g.translate(secondaryRect.left, secondaryRect.top);
                g.clipRect(0, 0, secondaryRect.width(), secondaryRect.height());
                g.setColor(0xffffffff);

                g.setFont(secondaryFont);
                int x;
                int y;
                x = (secondaryRect.width() - g.getTextRenderer().stringWidth(
                        secondaryText)) >> 1;
                if (x < 0) {
                    x = 0;
                }
                y = (secondaryRect.height() - g.getTextRenderer().getDescent()) >> 1;
                if (y < 0) {
                    y = 0;
                }
                String text = TextPageLoader.ellipsize(secondaryText,
                        secondaryRect.width(), g.getTextRenderer(), false);
                g.drawString(text, x, y, 20);

                g.resetClip();

                g.translate(-secondaryRect.left, -secondaryRect.top);

                g.setColor(color);
                g.setFont(renderer);
            }
        }

        // draw tertiary text
        if (tertiaryText != null && tertiaryText.length() != 0) {
            // Tertiary text is drawn the same way in its bottom row whenever it is non-empty,
            // whatever the page index.
            int color = g.getColor();
            TextRenderer renderer = g.getTextRenderer();
            g.translate(tertiaryRect.left, tertiaryRect.top);
            g.clipRect(0, 0, tertiaryRect.width(), tertiaryRect.height());
            g.setColor(0xffffffff);

            g.setFont(tertiaryFont);
            int x;
            int y;
            x = (tertiaryRect.width() - g.getTextRenderer().stringWidth(
                    tertiaryText)) >> 1;
            if (x < 0) {
                x = 0;
            }
            y = (tertiaryRect.height() - g.getTextRenderer().getDescent()) >> 1;
            if (y < 0) {
                y = 0;
            }
            String text = TextPageLoader.ellipsize(tertiaryText,
                    tertiaryRect.width(), g.getTextRenderer(), false);
            g.drawString(text, x, y, 20);

            g.resetClip();

            g.translate(-tertiaryRect.left, -tertiaryRect.top);

            g.setColor(color);
            g.setFont(renderer);
        }

        g.setColor(previousColor);
        g.setFont(previousTextRenderer);
    }

    @Override
    public final void setImages(Display2 primaryImage,
                                Display2 secondaryImage) {
        // Both images are stored straight into the base class fields, without calling the base
        // setImages.
        super.primaryIcon = primaryImage;
        super.secondaryIcon = secondaryImage;
    }

    @Override
    public final boolean handleTouch(MotionEvent pevent) {
        boolean handled = false;

        // Coordinates are truncated to int before the rectangle tests.
        int x = (int) pevent.getX();
        int y = (int) pevent.getY();

        // A press only marks an arrow as pressed, which paint shows; navigation happens on
        // release.
        if (pevent.getAction() == MotionEvent.ACTION_DOWN) {
            if (index != 0 && contains(x, y, prevRect)) {
                prevPressed = true;
                handled = true;
            } else if (index != count - 1 && contains(x, y, nextRect)) {
                nextPressed = true;
                handled = true;
            }
        } else if (pevent.getAction() == MotionEvent.ACTION_UP) {
            // A release clears both pressed flags first, then fires for whichever visible arrow
            // contains the release point, wherever the press started: previous sends direction 0
            // and next sends 1.
            prevPressed = nextPressed = false;
            if (index != 0 && contains(x, y, prevRect)) {
                sendKeyEvent(0);
                handled = true;
            } else if (index != count - 1 && contains(x, y, nextRect)) {
                sendKeyEvent(1);
                handled = true;
            }
        }

        // a release always repaints to clear the pressed state
        if (handled || pevent.getAction() == MotionEvent.ACTION_UP) {
            invalidateAll();
        }
        return handled;
    }

}
