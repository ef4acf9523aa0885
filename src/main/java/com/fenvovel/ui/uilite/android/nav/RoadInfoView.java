/*
 * Draws a navigation banner: a maneuver icon at the left, a street name that scrolls sideways when
 * too wide, and at the right a distance with its unit plus a labelled extra value, over a
 * background whose filled width grows as the distance shrinks. setData stores the strings and
 * derives progress. setImages and size-change events of type 55 rebuild fonts and rectangles
 * through layoutViews, and paint only reads that state, drawing into those rectangles, so a layout
 * must happen before the first paint. Events of type 52 step the name scroll, and events of type
 * 11 can be forwarded to the model's listener as a new event carrying navType.
 */
package com.fenvovel.ui.uilite.android.nav;

import android.content.Context;
import android.view.MotionEvent;

import com.fenvovel.framework.nav.NavParams;
import com.fenvovel.framework.res.ResourceStore;
import com.fenvovel.framework.res.StringResource;
import com.fenvovel.framework.traffic.TrafficStatus;
import com.fenvovel.framework.ui.Display2;
import com.fenvovel.framework.ui.Graphics;
import com.fenvovel.framework.ui.InputEvent;
import com.fenvovel.framework.ui.TextRenderer;
import com.fenvovel.framework.uilite.Model;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.ui.geometry.Rect2;
import com.fenvovel.ui.uilite.ElementFactory;
import com.fenvovel.ui.uilite.KeyEventHandler;

public final class RoadInfoView extends NavBaseView {

    /**
     * Passed as the second argument of the events forwarded from type 11 events.
     */
    private int navType;
    private Display2 icon;
    /**
     * Pixels the name is shifted left; it grows while scrolling forward and falls to a small
     * negative value on the way back.
     */
    private int scrollOffset;
    /**
     * Percentage 0..100 of the background width to fill; 0 draws no background.
     */
    private int progress;

    private Rect2 boxRect;
    private Rect2 nameRect;
    private Rect2 infoRect;
    /**
     * Scroll tuning: 2 px per tick, a 1 px allowance at each end, and 10 idle ticks before each
     * change of direction.
     */
    private int scrollStep = 2;
    private int scrollGap = 1;
    private int scrollDelay = 10;
    /**
     * -1 marks a scroll that has not started; the first tick at -1 repaints before counting
     * begins.
     */
    private int scrollCounter = -1;
    /**
     * False while the name moves left, true while it moves back toward its start.
     */
    private boolean scrolling;
    private int backgroundWidth = 0;
    private int backgroundHeight = 0;
    private String nameText;
    private String routeText;
    private String extraText;

    private int lastWidth;
    private int lastHeight;
    private TextRenderer nameFont;
    private TextRenderer routeFont;
    private TextRenderer routeSuffixFont;
    private TextRenderer extraFont;
    private TextRenderer extraSuffixFont;
    private TextRenderer extraUnitFont;
    /**
     * Picks the right-hand layout: label, value and unit packed 10 px before the right edge, or
     * the alternate label with a 5 px margin.
     */
    private boolean leftAligned;
    
    private StringResource resources;
    private ResourceStore  strings;

    private int iconWidth;
    private int iconHeight;
    private Display2 background;

    public RoadInfoView(int id, int navType, StringResource resources,Context context, Toolkit resourceLoader, ResourceStore store) {
        super(id, context, resourceLoader);
        this.resources = resources;
        strings = store;
        this.navType = navType;
    }

    /**
     * Returns the scroll to its start state; called when the name changes or the layout is
     * rebuilt.
     */
    private void resetScroll() {
        scrollOffset = 0;
        scrollCounter = -1;
        scrolling = false;
    }

    /**
     * Fonts are re-created on every layout. Icon width comes from image 131, and the name row
     * height is half the height of image 10800; without an image the background size is 0, leaving
     * the name and info areas with no usable width.
     */
    private void layoutViews() {
        nameFont = ElementFactory.create(resourceLoader, 108);
        routeFont = ElementFactory.create(resourceLoader, 100);
        routeSuffixFont = ElementFactory.create(resourceLoader, 101);
        extraFont = ElementFactory.create(resourceLoader, 102);
        extraSuffixFont = ElementFactory.create(resourceLoader, 103);
        extraUnitFont = ElementFactory.create(resourceLoader, 104);

        
        background = resourceLoader.createDisplay(10833, 0, resourceLoader.getResources());
        Display2 sl = resourceLoader.createDisplay(131, 0, resourceLoader.getResources());
        Display2 sp = resourceLoader.createDisplay(10800, 0, resourceLoader.getResources());
        iconWidth = sl.getWidth();
        iconHeight = sp.getHeight();
        if(getImage(false) != null)
        {
        	backgroundWidth = getImage(false).getWidth();
        	backgroundHeight = getImage(false).getHeight();
        }
        else
        {
        	backgroundWidth = 0;
        	backgroundHeight = 0;
        }
        	
        // Example: iconWidth 40, iconHeight 60 and a 300x80 image give a box of 0..80 by 0..80, a
        // name area of 60..300 by 0..30, and an info area from 74 (80 minus (int) 6.24) to 300 by
        // 32..80.
        boxRect = new Rect2();
        boxRect.left = 0;
        boxRect.top = 0;
        boxRect.right = boxRect.left + 2*iconWidth;
        boxRect.bottom = boxRect.top + backgroundHeight;

        nameRect = new Rect2();
        nameRect.left = boxRect.left + iconWidth + iconWidth/2 ;
        nameRect.right = backgroundWidth;
        nameRect.top = 0;
        nameRect.bottom = nameRect.top + iconHeight/2; 

        infoRect = new Rect2();
        infoRect.left = boxRect.right - (int) (iconWidth * 0.156);
        infoRect.right = backgroundWidth;
        infoRect.top = nameRect.bottom + 2;
        infoRect.bottom = backgroundHeight;
    }

    @Override
    public final void paint(Graphics g) {
        // The background is clipped to progress percent of its width (e.g. 60 on a 300 px image
        // fills 180 px) and drawn only when route text exists, so a negative distance shows no
        // fill.
        if (progress > 0 && progress <= 100) {
            if (routeText != null) {
                if (background != null) {
                    if (background.getCanvas() != null) {
                        g.clipRect(
                                  0,
                                  0,
                                  (progress * background
                                          .getWidth()) / 100,
                                  background.getHeight()
                                  );
                        g.drawImage(background, 0, 0, 20);
                        g.resetClip();
                    }
                }
            }
        }

        // draw left: maneuver icon
        if (icon != null) {
            if (icon.getCanvas() != null) {
                g.translate(boxRect.left, boxRect.top);
                g.clipRect(0, 0, boxRect.width(), boxRect.height());

                // One centering offset taken from the box height serves both axes, then is nudged
                // 2 px left and 1 px up.
                int x = (boxRect.height() - icon.getHeight()) / 2;
                g.drawImage(icon, x - 2, x - 1, 20);
                g.resetClip();

                g.translate(-boxRect.left, -boxRect.top);
            }
        }

        // draw center: street name
        if (nameText != null && nameText.length() != 0) {
            // With an icon or route text the name sits at its fixed left. Otherwise it is centered
            // on the width of the part before the first '.' (the whole name if there is none),
            // with 0 when that part is wider than nameRect.right. nameRect.left is rewritten on
            // every paint, so both branches must set it.
            if (icon != null || routeText != null) {
                nameRect.left = boxRect.left + iconWidth + iconWidth/2 ;
            } else {
                int dotIndex = nameText.indexOf('.');
                int dotWidth;
                if (dotIndex != -1) {
                    dotWidth = nameFont.stringWidth(nameText
                            .substring(0, dotIndex));
                } else {
                    dotWidth = nameFont.stringWidth(nameText);
                }
                int x;
                if (dotWidth > nameRect.right) {
                    x = 0;
                } else {
                    x = (nameRect.right - dotWidth) / 2;
                }
                nameRect.left = x;
            }

            g.translate(nameRect.left, nameRect.top);
            g.clipRect(0, 0, nameRect.width(), nameRect.height());

            g.setColor(0xffffffff);
            g.setFont(nameFont);
            int y = (nameRect.height() - g.getTextRenderer()
                    .getDescent()) / 2;
            // The scroll offset moves the string left inside the clip, so the window shows the
            // part that was cut off.
            g.drawString(nameText, 0 - scrollOffset, y, 20);
            g.resetClip();

            g.translate(-nameRect.left, -nameRect.top);
        }

        // draw right: route number, distance
        if ((routeText != null && routeText.length() != 0)
                || (extraText != null && extraText.length() != 0)) {
            g.translate(infoRect.left, infoRect.top);
            g.clipRect(0, 0, infoRect.width(), infoRect.height());

            String routeNumber;
            String routeSuffix;
            int x = 0;

            // route number
            if (routeText != null) {
                routeNumber = routeText;

                // split off the part after the first space
                int suffixIndex = routeText.indexOf(' ');
                if (suffixIndex != -1) {
                    routeNumber = routeText.substring(0, suffixIndex);
                    // routeSuffix keeps its leading space: "12 mi" splits into "12" and " mi". The suffix
                    // is then drawn 1 px past the width of "12", in its own font.
                    routeSuffix = routeText.substring(suffixIndex);
                    x = routeFont.stringWidth(routeNumber);
                } else {
                    routeSuffix = null;
                }

                g.setFont(routeFont);
                g.setColor(0xffffffff);
                routeFont.getDescent();
                g.setFont(routeFont);
                g.drawString(routeNumber, 0, infoRect.height() / 2, 6);
                if (routeSuffix != null) {
                    int color = g.getColor();
                    g.setColor(0xffffffff);
                    g.setFont(routeSuffixFont);
                    // Example: info height 48, route baseline 20 and suffix descent 12 give y = 28
                    // for the suffix.
                    int y = (infoRect.height() + routeFont.getBaseline()
                            - routeSuffixFont.getDescent()) / 2;
                    g.drawString(routeSuffix, x + 1, y, 6);
                    g.setColor(color);
                }
            }

            // The label is string 12006 in left-aligned mode and string 12007 otherwise, each with
            // a trailing space that is included when its width is measured.
            String extraTanslation = strings.getString(12006);
            if(leftAligned)
            	extraTanslation = extraTanslation + " ";
            else
            	extraTanslation = strings.getString(12007) + " ";
            if (leftAligned ) { // left align
                int startX = 0;

                if (extraText != null) {
                    String extraValue = extraText;
                    int spaceIndex;
                    char spaceChar = ' ';
                    String extraUnit = null;

                    // Value and unit split at the first space, with the unit keeping that space;
                    // text without a space has no unit.
                    if (extraText.indexOf(spaceChar) != -1) {
                        spaceIndex = extraText.indexOf(spaceChar);
                        extraValue = extraText.substring(0, spaceIndex);
                        extraUnit = extraText.substring(spaceIndex);
                    }

                    int extraTriaLen = extraFont.stringWidth(extraTanslation);
                    int closeMilesLen = extraSuffixFont.stringWidth(extraValue);
                    int unitLen = 0;
                    if (extraUnit != null) {
                        unitLen = extraUnitFont.stringWidth(extraUnit);
                    }

                    // Label, value and unit are laid out as one group ending 10 px before the
                    // right edge. Example: width 200 with lengths 60, 30 and 20 gives startX = 80.
                    startX = infoRect.width() - extraTriaLen
                            - closeMilesLen - unitLen - 10;

                    int drawX = startX;
                    int y = infoRect.height() / 2;
                    extraFont.getDescent();
                    int color = g.getColor();
                    g.setColor(0xffffffff);
                    g.setFont(extraFont);
                    g.drawString(
                            extraTanslation,
                            drawX,
                            y,
                            6);
                    g.setColor(color);

                    // draw the extra arrival
                    g.setFont(extraSuffixFont);
                    // Each part starts where the previous one ends, measured in the font that part
                    // is drawn with.
                    drawX += extraTriaLen;

                    extraSuffixFont.getDescent();
                    g.drawString(extraValue, drawX, y, 6);

                    if (extraUnit != null) {
                        color = g.getColor();
                        g.setColor(0xffffffff);

                        drawX += closeMilesLen;
                        g.setFont(extraUnitFont);

                        extraUnitFont.getDescent();
                        g
                                .drawString(
                                          extraUnit,
                                          drawX,
                                          y,
                                          6);
                        g.setColor(color);
                    }
                }
            } else { // right aligned
                int startX = 0;

                if (extraText != null) {
                    int tempLen = extraFont.stringWidth(extraTanslation);
                    int closeMilesLen = extraSuffixFont.stringWidth(extraText);

                    // The right-aligned start reserves the label width, the whole extraText
                    // measured in the value font, and 5 px. Example: width 200, label 60 and text
                    // 70 give startX = 65.
                    startX = infoRect.width() - tempLen - closeMilesLen - 5;
                    int y = infoRect.height() / 2;
                    extraFont.getDescent();
                    int origX = startX;

                    String extraValue = extraText;
                    int index;
                    char c = ' ';
                    String extraUnit = null;
                    // Split as in the left-aligned branch; here the unit is drawn in extraFont
                    // instead of extraUnitFont.
                    if (extraText.indexOf(c) != -1) {
                        index = extraText.indexOf(c);
                        extraValue = extraText.substring(0, index);
                        extraUnit = extraText.substring(index);
                    }

                    g.setFont(extraFont);
                    int color = g.getColor();
                    g.setColor(0xffffffff);
                    g.drawString(extraTanslation,  startX , y, 6);
                    g.setColor(color);

                    g.setFont(extraSuffixFont);
                    int origX2 = origX + extraFont.stringWidth(extraTanslation);

                    extraSuffixFont.getDescent();
                    g.drawString(extraValue, origX2, y, 6);

                    int yy = g.getColor();
                    g.setColor(0xffffffff);
                    // Advances past the value using the current renderer, which the setFont call
                    // above set to extraSuffixFont.
                    origX2 += g.getTextRenderer().stringWidth(extraValue);
                    
                    g.setFont(extraFont);
                    g.drawString(extraUnit, origX2, y, 6);
                    g.setColor(yy);

                }
            }
            g.resetClip();

            g.translate(-infoRect.left, -infoRect.top);
        }
    }

    @Override
    public final void setImages(Display2 primaryImage,
                                Display2 secondaryImage) {
        super.setImages(primaryImage, secondaryImage);
        if (primaryImage != null) {
            lastWidth = primaryImage.getWidth();
            lastHeight = primaryImage.getHeight();
        }
        
        resetScroll();

        layoutViews();

        navView.setEnabled(false);
    }

    public final void setData(String name, String route, int distance,
            String earlierArrivalText, String savedText,
            int earlierArrivalTextId, int savedTextId, Display2 image,
            boolean alignLeft, boolean updateNow, TrafficStatus trfficStatus,
            boolean enableTTS) {
        // A changed name restarts scrolling; the first name after construction needs no reset,
        // because the scroll state already starts there.
        if (nameText != null && !nameText.equals(name)) {
            resetScroll();
        }

        progress = 0;
        // The distance is scaled by NavParams.longRangeLimits[1] and shifted right by 13 bits in
        // long arithmetic before narrowing to int. Example: a result of 250 gives progress 100 -
        // 50 = 50; 5 or less, negatives included, gives 100; above 500 it stays 0.
        int tmpLong = (int) ((long) distance * NavParams.longRangeLimits[1] >> 13);
        if (tmpLong <= 500 && tmpLong > 5) {
            progress = 100 - tmpLong * 100 / 500;
        } else if (tmpLong <= 5) {
            progress = 100;
        }

        nameText = name;
        // A negative distance clears routeText, which also hides the progress fill in paint.
        if (distance >= 0) {
            routeText = resources.formatDistance((long) distance);
        } else {
            routeText = null;
        }
        resources.formatLength(savedTextId, true);
        extraText = earlierArrivalText;
        icon = image;
        leftAligned = alignLeft;
    }

    @Override
    public final boolean handleTouch(MotionEvent pevent) {
        // KeyEventHandler gets the touch first; the base class sees it only when that handler
        // returns false.
        if (KeyEventHandler.getInstance().onTouch(this, pevent)) {
            return true;
        }
        return super.handleTouch(pevent);
    }

    @Override
    public final boolean handleEvent(InputEvent gevent) {
        // Each type 52 event is one scroll tick and is consumed while the name is wider than its
        // area; names that fit fall through to the base class.
        if (gevent.getType() == 52) {
            // Without a name or a layout, the tick is consumed and nothing else happens.
            if (nameText == null) {
                return true;
            }

            if (nameRect == null) {
                return true;
            }

            // The width is measured with a new renderer for font id 108, the same id as nameFont.
            int w = ElementFactory.create(resourceLoader, 108)
                               .stringWidth(nameText);
            if (w > nameRect.width() && nameRect.width() > 0) {
                // Example: w = 250 in a 200 px area steps forward by 2 while 251 > 200 + offset,
                // stopping at 52. After 10 idle ticks it steps back while offset + 1 > 0, stopping
                // at -2, then waits another 10 ticks.
                if (scrollCounter >= scrollDelay) {
                    if (!scrolling) {
                        if (w + scrollGap > nameRect.width() + scrollOffset) {
                            scrollOffset += scrollStep;
                        } else {
                            scrolling = true;
                            scrollCounter = 0;
                        }
                    } else {
                        if (scrollOffset + scrollGap > 0) {
                            scrollOffset -= scrollStep;
                        } else {
                            scrolling = false;
                            scrollCounter = 0;
                        }
                    }
                    invalidateAll();
                } else {
                    // During the wait only the first tick after a reset repaints, drawing the name
                    // at its start position.
                    if (scrollCounter == -1) {
                         invalidateAll();
                    }
                    scrollCounter++;
                }
                return true;
            }
        } else if (gevent.getType() == 11) {
            // Forwarded only for getEventType() 1 after a layout, when getModifiers() and
            // getFlags() both lie strictly between 0 and backgroundWidth and the handler is a
            // Model with a listener. The listener then gets a new type 1 event carrying navType,
            // and the original is consumed.
            if (gevent.getEventType() == 1) {
                if (nameRect != null) {
                    if (gevent.getModifiers() > 0 && gevent
                            .getModifiers() < backgroundWidth
                            && gevent.getFlags() > 0 && gevent
                            .getFlags() < backgroundWidth) {
                        if (gevent.getHandler() != null) {
                            if (gevent.getHandler() instanceof Model) {
                                Model model = (Model) gevent.getHandler();
                                if (model.getListener() != null) {
                                    InputEvent cevent = resourceLoader.createEvent(
                                            1, navType, 0,
                                            gevent.getHandler());
                                    model.getListener()
                                            .accept(cevent);
                                    return true;
                                }
                            }
                        }
                    }
                }

            }
        } else if (gevent.getType() == 55) {
            // A re-layout happens only on a real size change, which also restarts scrolling; the
            // event still goes on to the base class.
            if (getImage(true) != null) {
                if ((getImage(true).getWidth() != lastWidth || getImage(
                        true).getHeight() != lastHeight)) {
                    lastWidth = getImage(true).getWidth();
                    lastHeight = getImage(true).getHeight();

                    resetScroll();
                    layoutViews();
                }
            }
        }

        return super.handleEvent(gevent);
    }
}
