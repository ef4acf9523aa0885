/*
 * Sizes a BoundedItem in onUpdate, paints it in onShow, and in onEvent turns timer ticks into a
 * horizontal text offset. onUpdate must run before the bar fallback is painted, because only
 * onUpdate loads the six bar images. It also grows the width to fit the text. onShow only reads
 * scrollOffset, which onEvent advances and reverses and which onAttach and onDetach reset. In
 * onShow, the component's isEnabled() result picks the focused variant of the background, the icon
 * and the text color, and decides whether text is drawn whole or ellipsized.
 */
package com.fenvovel.ui.uilite.android.lnf;

import com.fenvovel.framework.ui.ComponentRegistry;
import com.fenvovel.framework.ui.Display2;
import com.fenvovel.framework.ui.Graphics;
import com.fenvovel.framework.ui.InputEvent;
import com.fenvovel.framework.ui.TextRenderer;
import com.fenvovel.framework.uilite.Component;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.framework.uilite.android.ScreenHelper;
import com.fenvovel.framework.uilite.lnf.BaseLookAndFeel;
import com.fenvovel.ui.uilite.BoundedItem;

/**
 * Look and feel for a BoundedItem. It draws a background, from two supplied images or a stretched
 * three-part bar, then text and/or an icon arranged by getLayout(). Text that does not fit scrolls
 * on timer events.
 */
public final class TextIconLnf extends BaseLookAndFeel {
    /**
     * Bar height taken from the fill tile, or the focused image height; onUpdate passes the bar
     * height to c.setX.
     */
    private int height;

    /**
     * The left cap, fill tile and right cap make up the stretched bar drawn when the component is
     * enabled.
     */
    private Display2 leftCap;

    private Display2 fillTile;

    private Display2 rightCap;

    /**
     * The disabled counterparts are the body, fill and end pieces; bodyImage's height also centers
     * the enabled bar.
     */
    private Display2 bodyImage;

    private Display2 fillImage;

    private Display2 endImage;

    /*
     * Scrolling fields
     */
    private boolean scrolling;

    /**
     * Pixels subtracted from the x position of every text draw; it grows while scrolling is false
     * and shrinks back while it is true.
     */
    private int scrollOffset;

    /** The number of pixels in each scroll. */
    private int scrollStep = 2;

    /** Margin used when checking the scroll bounds. */
    private int scrollSpeed = 1;

    /**
     * The number of timeout events to wait before scrolling starts.
     */
    private int scrollThreshold = 10;

    /**
     * Stays -1 until the first timer tick, then counts ticks toward scrollThreshold; it is reset
     * to 0 at each turn of direction.
     */
    private int scrollCounter = -1;

    private Toolkit factory;

    /**
     * Grows in onUpdate to fit the text plus 10 and never shrinks there, unless it is replaced by
     * the focused image width.
     */
    private int width;

    /**
     * constructor
     * 
     * @param size
     *            int The initial width.
     * @param factory
     *            the toolkit used to load images and styles
     */
    public TextIconLnf(int size, Toolkit factory) {
        this.factory = factory;
        this.width = size;
    }

    private void drawIcon(Graphics g, BoundedItem bi, int x, int y, boolean enabled) {
        g.drawImage(bi.getPreviewImage(enabled), x, y, 20);
    }

    private void drawLabel(Graphics g, BoundedItem bi, int x_coord, int y_coord, boolean enabled, String s) {
        g.setFont(bi.getBorder());

        // A view that is not enabled is painted grey regardless of focus.
        if (!bi.isViewEnabled()) {
            g.setColor(0xff666666);
        } else {
            g.setColor(bi.getPreferredWidth(enabled));
        }
        g.drawString(s, x_coord - scrollOffset, y_coord, 20);
    }

    @Override
    public final void onAttach() {
        // Attaching and detaching both restart scrolling from the unscrolled, waiting state.
        this.scrollOffset = 0;
        this.scrollCounter = -1;
        this.scrolling = false;
    }

    @Override
    public final void onShow(Graphics g, Component c) {
        final int color = g.getColor();

        final TextRenderer r = g.getTextRenderer();

        // shortcut variable
        BoundedItem bi = (BoundedItem) c;

        boolean enabled = c.isEnabled();
        Display2 img1N;
        Display2 img1F;
        // A value other than -1 is treated as an image id looked up in ComponentRegistry;
        // otherwise the component's own image is used.
        if (c.getPreferredHeight(false) != -1) {
            img1N = ComponentRegistry.getInstance().getComponent(c.getPreferredHeight(false));
        } else {
            img1N = c.getImage(false);
        }
        if (c.getPreferredHeight(true) != -1) {
            img1F = ComponentRegistry.getInstance().getComponent(c.getPreferredHeight(true));
        } else {
            img1F = c.getImage(true);
        }

        // Both images must exist and have a canvas, or the stretched bar is drawn instead.
        if (img1N == null || img1N.getCanvas() == null || img1F == null || img1F.getCanvas() == null) {
            if (enabled) {
                // The bar is centered vertically on bodyImage's height in both branches.
                int y = c.getZoom() - bodyImage.getHeight();
                y >>= 1;
                g.drawImage(leftCap, 0, y, 20);
                int x = leftCap.getWidth();
                // Tile count by integer division: a span of 100 with 10 px caps and an 8 px tile
                // gives 80 / 8 = 10 tiles, so the right cap lands at x = 90; any remainder leaves
                // a gap before the cap.
                int t = (c.getScrollOffset() - leftCap.getWidth() - rightCap.getWidth()) / fillTile.getWidth();
                for (int i = 0; i < t; i++) {
                    g.drawImage(fillTile, x, y, 20);
                    x = x + fillTile.getWidth();
                }
                g.drawImage(rightCap, x, y, 20);
            } else {
                int y = c.getZoom() - bodyImage.getHeight();
                y >>= 1;
                g.drawImage(bodyImage, 0, y, 20);
                int x = bodyImage.getWidth();
                int t = (c.getScrollOffset() - bodyImage.getWidth() - this.endImage.getWidth()) / this.fillImage.getWidth();
                for (int i = 0; i < t; i++) {
                    g.drawImage(this.fillImage, x, y, 20);
                    x = x + this.fillImage.getWidth();
                }
                g.drawImage(this.endImage, x, y, 20);
            }
        } else {
            if (enabled) {
                g.drawImage(img1F, 0, 0, 20);
            } else {
                g.drawImage(img1N, 0, 0, 20);
            }
        }

        // Layout 0 centers the text alone, 5 puts the icon and then the text from the left, 1 and
        // 2 stack vertically, and 3 and 4 run horizontally; any other value draws no content.
        if (bi.getLayout() == 0) {
            if (bi.getText() != null) {
                int textWidth = c.getScrollOffset();

                // leave a margin when the text does not fit
                if (c.getBorder().stringWidth(bi.getText()) > textWidth - 4)
                    textWidth -= 4;

                // Enabled text is drawn whole so that onEvent can scroll it; otherwise it is
                // ellipsized to fit.
                String text = (enabled) ? bi.getText() : ScreenHelper.getInstance().ellipsize(bi.getText(), textWidth,
                        c.getBorder(), false);
                // Example: a span of 120 and text 80 wide give x = 20; text wider than the span
                // gives a negative value, which is raised to 2.
                int x_coord = c.getScrollOffset() - c.getBorder().stringWidth(text);
                x_coord >>= 1;
                if (x_coord < 2)
                    x_coord = 2;
                // The vertical position is half of c.getZoom() minus the renderer's descent.
                int y_coord = c.getZoom() - c.getBorder().getDescent();
                y_coord >>= 1;
                g.setFont(bi.getBorder());

                if (!c.isViewEnabled()) {
                    g.setColor(0xff666666);
                } else {
                    g.setColor(bi.getPreferredWidth(enabled));
                }

                // Uses the scroll field, not c.getScrollOffset(), to shift the text.
                g.drawString(text, x_coord - scrollOffset, y_coord, 20);
            }
        } else if (bi.getLayout() == 5) {
            Display2 icon = bi.getPreviewImage(enabled);

            String text = (enabled) ? bi.getText() : ScreenHelper.getInstance().ellipsize(bi.getText(),
                    c.getScrollOffset(), c.getBorder(), false);
            int x_coord = 0;

            if (icon != null) {
                drawIcon(g, bi, 0, 0, enabled);
                x_coord = icon.getWidth() + 0;
            }

            if (text != null && text.length() != 0) {
                int y_coord = c.getZoom() - c.getBorder().getDescent();
                y_coord >>= 1;
                if (y_coord <= 0) {
                    y_coord = 1;
                }

                // A negative gap falls back to 5 pixels after the icon.
                int space = bi.getIconTextGap();
                if (space < 0) {
                    space = 5; // default to 5
                }

                x_coord += space;

                drawLabel(g, bi, x_coord, y_coord, enabled, text);
            }
        } else {
            Display2 icon = bi.getPreviewImage(enabled);
            String text;
            // Combined width and height of the icon and the text, used to center the group.
            int fullwidth = 0;
            int fullheight = 0;
            if (icon != null) {
                fullwidth = icon.getWidth();
                fullheight = icon.getHeight();
            }
            if (bi.getText() != null && bi.getText().length() > 0) {
                text = (enabled) ? bi.getText() : ScreenHelper.getInstance().ellipsize(bi.getText(),
                        c.getScrollOffset(), c.getBorder(), false);
                fullwidth += c.getBorder().stringWidth(text);
                fullheight += c.getBorder().getDescent();
            }
            // layout determination
            Object[] layout = new Object[2];

            // Layouts 3 and 1 put the icon first, the others put the text first; empty text or a
            // null icon leaves its slot null, and that slot is skipped.
            if (bi.getLayout() == 3 || bi.getLayout() == 1) {
                layout[0] = icon;
                if (bi.getText() != null && bi.getText().length() > 0)
                    layout[1] = bi.getText();
            } else {
                if (bi.getText() != null && bi.getText().length() > 0)
                    layout[0] = bi.getText();
                layout[1] = icon;
            }

            // start drawing
            if (bi.getLayout() == 1 || bi.getLayout() == 2) {
                // Vertical layouts center the group's height, then move start_y past each part.
                int start_y = c.getZoom() - fullheight;
                start_y >>= 1;
                if (start_y <= 0)
                    start_y = 1;

                // loop through each part (icon or text)
                for (int i = 0; i < layout.length; i++) {
                    if (layout[i] != null) {
                        if (layout[i] instanceof Display2) {
                            // Each part is centered horizontally on its own width.
                            int start_x = c.getScrollOffset() - icon.getWidth();
                            start_x >>= 1;
                            if (start_x <= 0)
                                start_x = 1;
                            drawIcon(g, bi, start_x, start_y, enabled);
                            start_y = start_y + icon.getHeight();
                        }
                        if (layout[i] instanceof String) {
                            String t;
                            if (enabled)
                                t = bi.getText();
                            else
                                t = ScreenHelper.getInstance().ellipsize(bi.getText(), c.getScrollOffset(),
                                        c.getBorder(), false);
                            int start_x = c.getScrollOffset() - c.getBorder().stringWidth(t);
                            start_x >>= 1;
                            if (start_x <= 0)
                                start_x = 1;
                            drawLabel(g, bi, start_x, start_y, enabled, t);
                            start_y = start_y + c.getBorder().getDescent();
                        }
                    }
                }
            } else if (bi.getLayout() == 3 || bi.getLayout() == 4) {
                // Horizontal layouts center the total width plus the 3 pixel gap: a span of 120, a
                // 16 px icon and 60 px text put the icon at x = 20 and the text at 39.
                int start_x = c.getScrollOffset() - fullwidth - 3;
                start_x >>= 1;
                if (start_x <= 0)
                    start_x = 1;
                for (int i = 0; i < layout.length; i++) {
                    if (layout[i] != null) {
                        if (layout[i] instanceof Display2) {
                            // Icons are centered on c.getZoom() and may sit at y = 0, while text y
                            // is kept at 1 or more.
                            int start_y = c.getZoom() - icon.getHeight();
                            start_y >>= 1;
                            if (start_y < 0)
                                start_y = 0;
                            drawIcon(g, bi, start_x, start_y, enabled);
                            start_x = start_x + 3 + icon.getWidth();
                        }
                        if (layout[i] instanceof String) {
                            String t;
                            if (enabled)
                                t = bi.getText();
                            else
                                t = ScreenHelper.getInstance().ellipsize(bi.getText(), c.getScrollOffset(),
                                        c.getBorder(), false);
                            int start_y = c.getZoom() - c.getBorder().getDescent();
                            start_y >>= 1;
                            if (start_y <= 0)
                                start_y = 1;
                            drawLabel(g, bi, start_x, start_y, enabled, t);
                            start_x = start_x + 3 + c.getBorder().stringWidth(t);
                        }
                    }
                }
            }
        }

        // restore state
        g.setColor(color);
        // Color and text renderer are restored so that later painters see the state they set.
        g.setFont(r);
    }

    @Override
    public final boolean onEvent(InputEvent e, Component c) {
        // Types 8 and 2 with a count of -2 are rewritten in place into type 1, with c.getFlags()
        // as the code, and the method still returns false.
        if (e.getType() == 8 || e.getType() == 2) {
            if (e.getCount() == -2) {
                e.setType(1);
                e.setCode(c.getFlags());
            }
        } else if (e.getType() == 52) {
            // Type 52 is the timer tick that drives text scrolling.
            BoundedItem i = (BoundedItem) c;
            // Null text returns true, unlike every other path here.
            if (i.getText() == null)
                return true;

            int s = c.getBorder().stringWidth(i.getText());
            // e2 is the room left for text after c.getPaddingLeft() and c.getHeight2() are taken
            // from the span.
            int e2 = c.getScrollOffset() - c.getPaddingLeft() - c.getHeight2();
            if (s <= e2) // only scroll text wider than the component
                return false;

            if (e2 <= 0) {
                return false;
            }
            // Worked numbers with step 2 and speed 1: text 150 wide in 100 pixels moves forward
            // while 151 > 100 + offset, so the offset stops at 52 and turns; on the way back it
            // runs while offset + 1 > 0 and turns at -2.
            if (this.scrollCounter >= this.scrollThreshold) {
                if (!this.scrolling) {
                    if (s + this.scrollSpeed > e2 + this.scrollOffset) {
                        this.scrollOffset += this.scrollStep;
                    } else {
                        this.scrolling = true;
                        this.scrollCounter = 0;
                    }
                } else {
                    if (this.scrollOffset + this.scrollSpeed > 0) {
                        this.scrollOffset -= this.scrollStep;
                    } else {
                        this.scrolling = false;
                        this.scrollCounter = 0;
                    }
                }

                // Each scroll step repaints the whole component.
                c.invalidateAll();
            } else {
                // The first tick repaints once; the first wait lasts 11 ticks starting from -1,
                // and each later wait lasts 10 because the counter restarts at 0.
                if (this.scrollCounter == -1)
                    c.invalidateAll();
                this.scrollCounter++;
            }
        }
        return false;
    }

    @Override
    public final void onDetach() {
        this.scrollOffset = 0;
        this.scrollCounter = -1;
        this.scrolling = false;
    }

    @Override
    public final void onUpdate(Component c) {
        c.setLocationAt(-1, 0xFF000000);

        if (c.getBorder() == null) {
            // A component with no border renderer gets renderer 7 from the toolkit, which the text
            // measurement below depends on.
            c.setBorderStyle(factory.createRenderer(7));
        }

        // set the width
        BoundedItem i = (BoundedItem) c;
        if (i.getText() != null && i.getText().length() > 0) {
            // Example: text 90 wide gives 100, which replaces an initial width of 80 but not one
            // of 120.
            final int current_width = c.getBorder().stringWidth(i.getText()) + 10;
            if (current_width > width)
                width = current_width;
        }

        // The six bar pieces are reloaded on each update; onShow relies on their having been
        // loaded here.
        leftCap = factory.createDisplay(31, 0, factory.getResources());
        fillTile = factory.createDisplay(33, 0, factory.getResources());
        rightCap = factory.createDisplay(35, 0, factory.getResources());

        bodyImage = factory.createDisplay(32, 0, factory.getResources());
        fillImage = factory.createDisplay(34, 0, factory.getResources());
        this.endImage = factory.createDisplay(36, 0, factory.getResources());

        Display2 img1O;
        Display2 img1P;
        // Here the ids are loaded through the toolkit, while onShow fetches the same ids from
        // ComponentRegistry.
        if (c.getPreferredHeight(false) != -1) {
            img1O = factory.createDisplay(c.getPreferredHeight(false),
                    0, factory.getResources());
        } else {
            img1O = c.getImage(false);
        }
        if (c.getPreferredHeight(true) != -1) {
            img1P = factory.createDisplay(c.getPreferredHeight(true),
                    0, factory.getResources());
        } else {
            img1P = c.getImage(true);
        }
        if (img1O == null || img1O.getCanvas() == null || img1P == null || img1P.getCanvas() == null) {
            // If the fill tile did not load, height keeps its previous value.
            if (this.fillTile != null)
            {
                this.height = this.fillTile.getHeight();
            }

            // Without usable images, width goes to c.setHeight and the bar height goes to c.setX.
            c.setHeight(width);

            // set the height
            c.setX(this.height);
        } else {
            // With both images present, the size comes from the focused image and is only stored
            // here, not passed to the component.
            width = img1P.getWidth();
            this.height = img1P.getHeight();
        }
    }
}
