/*
 * Draws the current-position marker on the map with an optional address bubble above it. Positions
 * arrive through updatePosition, directly or via onFix and setLocation for GPS data; a move drops
 * the cached stop and cancels any lookup. requestLocation anchors the map and, once per started
 * cycle, either asks the locator for a reverse-geocode or reuses the cached stop, and
 * onGeocodeResult fills the bubble text unless the lookup was cancelled. draw paints either an
 * animated pulse with a heading image or the main image with an accuracy circle, then drawBubble
 * lays out and paints the text box. The started, locating and cancelled flags together decide what
 * the bubble shows.
 */
package com.fenvovel.map.decoration;

import com.fenvovel.app.AppContext;
import com.fenvovel.app.BaseApplication;
import com.fenvovel.framework.gps.GpsData;
import com.fenvovel.framework.gps.GpsListener;
import com.fenvovel.framework.thread.Schedulable;
import com.fenvovel.framework.ui.ComponentRegistry;
import com.fenvovel.framework.ui.Display2;
import com.fenvovel.framework.ui.TextRenderer;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.framework.res.ResourceStore;
import com.fenvovel.framework.stops.Stop;
import com.fenvovel.location.ReverseGeocodeListener;
import com.fenvovel.location.ReverseGeocodeService;
import com.fenvovel.module.map.sdkmap.MapLocationTracker;
import com.fenvovel.res.LocaleFormatter;
import com.fenvovel.sdk.api.map.MapEngine;
import com.fenvovel.sdk.framework.map.CanvasPainter;
import com.fenvovel.sdk.framework.map.Viewport;
import com.fenvovel.sdk.impl.map.TileMath;
import com.fenvovel.ui.geometry.Rect2;
import com.fenvovel.ui.uilite.KeyCodes;
import com.fenvovel.ui.uilite.MapUiAdapter;
import com.fenvovel.ui.uilite.ScreenHolder;

public final class GpsLocationDecoration extends BubbleDecoration implements Schedulable, ReverseGeocodeListener, GpsListener {
    /**
     * When true, each updatePosition recentres the map on the marker; it is cleared whenever the
     * map reports itself active.
     */
    private boolean following;
    private long currentTime;
    private Stop currentStop;
    /**
     * setLocation fills it from the fix accuracy; draw adds it to screenY to find a second point
     * whose distance from the marker becomes the circle radius.
     */
    private int rotationOffset;
    private String titleText;
    private String subtitleText;
    private Toolkit uiFactory;
    /**
     * Index into pulseFrames; draw wraps it back to 0 past the last frame.
     */
    private int frameIndex;
    private boolean showBearing;
    /**
     * The latest and the previous update stamps, -1 until set; refreshIfVisible compares their gap
     * with staleAfter.
     */
    private long currentStamp;
    private long previousStamp;
    private long lastFrameTime;
    private long lastPulseTime;
    /**
     * Milliseconds; zero or less turns the stale check off.
     */
    private int staleAfter;
    /**
     * Computed lazily by refreshIfVisible the first time it is needed.
     */
    private int edgeMargin;
    private long locateTimeout;
    private ReverseGeocodeService locator;
    /**
     * True while a reverse-geocode request is outstanding; drawBubble then shows the animated
     * loading text.
     */
    private boolean locating;
    /**
     * Set by cancelLookup so a result that arrives later is ignored.
     */
    private boolean cancelled;
    private boolean useLargeFont;
    private TextRenderer largeFont;
    private TextRenderer smallFont;
    /**
     * Reused buffer for the circle edge point, avoiding an allocation on every draw.
     */
    private int[] screenPosition;
    private ResourceStore resourceStore;
    private int heading;
    private Display2[] pulseFrames;
    /**
     * -1 when no heading image is drawn; sector 0 raises the bubble higher.
     */
    private int headingSector;
    /**
     * Number of animated dots after the loading text, cycling 1, 2, 3.
     */
    private int dotCount;

    private static int primaryColor;
    private static int secondaryColor;
    /**
     * Returned by getInterval, in milliseconds.
     */
    private static int updateInterval;
    /**
     * Static, so it is shared by every instance; draw overwrites it with string 22 on each frame.
     */
    private static String loadingText;
    /**
     * Set by the first requestLocation and cleared by cancelLookup or a failed lookup; the bubble
     * is drawn and hit-tested only while it is true.
     */
    private boolean started;

    static {
        primaryColor = 838881535;
        secondaryColor = 436228351;
        updateInterval = 1000;
        loadingText = "Getting Location";
    }

    /**
     * Both font fields receive the same font 1. The eight pulse frames come from consecutive
     * component keys starting at KeyCodes.keyDpad, so frame 0 is also the image used for the
     * marker size and the circle mode.
     */
    public GpsLocationDecoration(final MapEngine map) {
        super(map);
        frameIndex = 0;
        showBearing = false;
        currentStamp = -1;
        previousStamp = -1;
        lastFrameTime = 0;
        lastPulseTime = 0;
        staleAfter = -1;
        edgeMargin = 0;
        locateTimeout = 10 * 1000;
        locator = null;
        locating = false;
        cancelled = false;
        useLargeFont = false;
        largeFont = AppContext.getInstance().getScreen().getFont(1);
        smallFont = AppContext.getInstance().getScreen().getFont(1);
        screenPosition = new int[2];
        heading = 0;
        headingSector = -1;
        dotCount = 1;
        started = false;
        enabled = true;
        visible = true;
        uiFactory = AppContext.getInstance().getScreen();
        resourceStore = BaseApplication.getInstance().getResourceStore();
        pulseFrames = new Display2[8];
        for (int i = 0; i < pulseFrames.length; ++i) {
            pulseFrames[i] = ComponentRegistry.getInstance().getComponent(KeyCodes.keyDpad + i);
        }
    }

    /**
     * Fills both bubble lines from the stop and redraws the map.
     */
    private void showStop(final Stop stop) {
        currentStop = stop;
        if (stop.getCity() == null) {
            // no address: show the raw coordinates with five decimal places
            String lat = LocaleFormatter.formatCoordinate(stop.getLatitude());
            String lon = LocaleFormatter.formatCoordinate(stop.getLongitude());
            titleText = "Lat " + lat + "   ";
            subtitleText = "Lon " + lon;
        } else {
            titleText = stop.getCity();
            subtitleText = stop.getStreet();
        }
        System.currentTimeMillis();
        map.reset();
    }

    private Display2 loadImage(final int index, final int rotate) {
        return uiFactory.getRotatedImage(index, rotate, resourceStore);
    }

    /**
     * Width of ">" plus 4 px, reserved at the right of the bubble for the arrow.
     */
    private int arrowWidth() {
        return smallFont.stringWidth(">") + 4;
    }

    /**
     * The locator is cancelled only when it exists and a request is outstanding, but cancelled is
     * always set so a late result is dropped; clearing started lets the next requestLocation begin
     * again.
     */
    private void cancelLookup() {
        if (locator != null && locating) {
            locator.cancel();
        }
        locating = false;
        cancelled = true;
        subtitleText = null;
        titleText = null;
        started = false;
    }

    public final void setStaleAfter(final int millis) {
        staleAfter = millis;
    }

    /**
     * A position change drops the cached stop and any lookup, while an update at the same point
     * keeps the bubble. The redraw happens only when isActive is true.
     */
    public final void updatePosition(final int x, final int y, final int heading, final int rotationOffset,
        final boolean showBearing, final long stamp) {
        this.rotationOffset = rotationOffset;
        this.heading = heading;
        if (getX() != x || getY() != y) {
            currentStop = null;
            cancelLookup();
        }
        setPosition(x, y);
        if (isActive()) {
            map.reset();
        }
        this.showBearing = showBearing;
        // Shifts the stamps so refreshIfVisible can measure the gap between the last two updates.
        previousStamp = currentStamp;
        currentStamp = stamp;
        // If the map reports itself active, following is turned off before the recentre check, so
        // no recentre happens on this call.
        if (map.isActive()) {
            following = false;
        }
        if (following) {
            map.setCenter(x, y);
        }
    }

    /**
     * Places the marker on a GPS fix as MapLocationTracker.applyLocation does for a type-1 fix:
     * position from getLatitude/getLongitude, bearing from getHeading only when altitude exceeds
     * the threshold, accuracy as rotation offset, no stale age. A null fix is ignored.
     */
    public final void setLocation(final GpsData fix) {
        if (fix == null) {
            return;
        }
        final int bearing = (fix.getAltitude() > fix.getThreshold()) ? fix.getHeading() : MapLocationTracker.noBearing;
        // A stamp of -1 keeps currentStamp non-positive, so the stale check in refreshIfVisible
        // never fires for GPS fixes.
        updatePosition(fix.getLatitude(), fix.getLongitude(), bearing, fix.getAccuracy(), true, -1L);
    }

    @Override
    public final void onFix(final GpsData fix) {
        setLocation(fix);
    }

    public final void updatePositionWithDefaultHeading(final int x, final int y, final int rotationOffset,
        final boolean showBearing, final long stamp) {
        // noBearing makes draw skip the heading image.
        updatePosition(x, y, MapLocationTracker.noBearing, rotationOffset, showBearing, stamp);
    }

    @Override
    public final void onGeocodeResult(final Stop stop, final boolean focused) {
        // A cancelled lookup's result, found or not, is discarded and locating is left as
        // cancelLookup set it.
        if (cancelled) {
            System.currentTimeMillis();
        } else {
            locating = false;
            if (stop == null) {
                System.currentTimeMillis();
                // A failed lookup clears started so the next requestLocation retries.
                started = false;
            } else {
                // The focused flag chooses the large font for the title.
                useLargeFont = focused;
                showStop(stop);
            }
        }
    }

    public final void setLocator(final ReverseGeocodeService resolver) {
        locator = resolver;
    }

    @Override
    protected final void drawBubble(final CanvasPainter g) {
        // Nothing is drawn unless requestLocation has started a cycle and there is text or a
        // running lookup.
        if ((titleText != null || subtitleText != null || locating) && started) {
            // Bubble width is the widest of title (large font), subtitle (small font) and loading
            // text with " . . .", each plus 7 px padding on both sides, and the arrow width is
            // added when not loading. Example: title 100 px and subtitle 80 px give 114 px, plus a
            // 10 px arrow gives 124 px.
            int width = 0;
            if (titleText != null) {
                width = largeFont.stringWidth(titleText) + 2 * 7;
            }
            if (subtitleText != null) {
                final int subTitleWidth = smallFont.stringWidth(subtitleText) + 2 * 7;
                if (width < subTitleWidth) {
                    width = subTitleWidth;
                }
            }
            if (locating) {
                final int loadingWidth = largeFont.stringWidth(loadingText + " . . .") + 2 * 7;
                if (width < loadingWidth) {
                    width = loadingWidth;
                }
            } else {
                width += arrowWidth();
            }
            // Capped at three quarters of the screen width; fitText later shortens text to fit.
            if (width > ScreenHolder.getScreen().getWidth() * 3 / 4) {
                width = ScreenHolder.getScreen().getWidth() * 3 / 4;
            }
            if (width > 0) {
                final Display2 img = ComponentRegistry.getInstance().getComponent(KeyCodes.keyDpad);
                final int offset = offsetY - img.getHeight() / 2;
                final int height = 15 + largeFont.getDescent() + smallFont.getDescent() + 15;
                final int left = offsetX - width / 2;
                // The bubble sits above the marker image top with a 2 px gap, or 9 px when
                // headingSector is 0.
                final int top = offset - height - (headingSector == 0 ? 9 : 2);
                bounds = new Rect2(left, top, left + width, top + height);
            }
            if (bounds != null) {
                final TextRenderer prevFont = g.getTextStyle();
                final int prevColor = g.getColor();
                painter.paint(new MapUiAdapter(g), bounds.left, bounds.top, bounds.right, bounds.bottom);
                g.drawImage(ComponentRegistry.getInstance().getComponent(KeyCodes.bubblePointer),
                    bounds.left + bounds.width() / 2, bounds.bottom - 3, 17);
                g.setColor(-16777216);
                int y = bounds.top + 15;
                final boolean showArrow = titleText != null || subtitleText != null;
                // Text width leaves 7 px padding on each side plus the arrow space.
                final int tWidth = bounds.width() - 7 - 7 - arrowWidth();
                if (titleText != null) {
                    if (!useLargeFont) {
                        g.setTextStyle(smallFont, smallFont.getImage());
                    } else {
                        g.setTextStyle(largeFont, largeFont.getImage());
                    }
                    g.drawText(ScreenHolder.getScreen().fitText(titleText, tWidth,
                        g.getTextStyle(), false), bounds.left + 7, y, 20);
                    // y advances by largeFont's descent whichever font drew the title.
                    y += largeFont.getDescent();
                }
                if (subtitleText != null) {
                    g.setTextStyle(smallFont, smallFont.getImage());
                    g.drawText(ScreenHolder.getScreen().fitText(subtitleText, tWidth,
                        g.getTextStyle(), false), bounds.left + 7, y, 20);
                }
                if (locating) {
                    g.setTextStyle(largeFont, largeFont.getImage());
                    final int tWidth2 = bounds.width() - 7 - 7;
                    String text = ScreenHolder.getScreen().fitText(loadingText, tWidth2, largeFont, false);
                    final long now = System.currentTimeMillis();
                    // MapLocationTracker.nearRangeMeters minus 10 serves as the dot period in
                    // milliseconds; the count cycles 1, 2, 3, 1.
                    if (now - lastPulseTime > MapLocationTracker.nearRangeMeters - 10) {
                        lastPulseTime = System.currentTimeMillis();
                        ++dotCount;
                        if (dotCount <= 0) {
                            dotCount = 1;
                        }
                        if (dotCount > 3) {
                            dotCount = 1;
                        }
                    }
                    for (int j = 0; j < dotCount; ++j) {
                        text += " .";
                    }
                    // Vertically centred as top plus (height minus descent) shifted right by one:
                    // height 50 and descent 10 give top + 20.
                    g.drawText(text, bounds.left + 7,
                        bounds.top + (bounds.height() - largeFont.getDescent() >> 1), 20);
                } else if (showArrow) {
                    g.drawText(">", bounds.right - arrowWidth(),
                        bounds.top + (bounds.height() - smallFont.getDescent() >> 1), 20);
                }
                // Colour and font are restored so later drawing is unaffected.
                g.setColor(prevColor);
                if (prevFont != null) {
                    g.setTextStyle(prevFont, prevFont.getImage());
                }
            }
        }
    }

    @Override
    public final void draw(final CanvasPainter graphics, final Viewport viewport) {
        // Nothing is drawn while both screen coordinates are 0.
        if (screenX != 0 || screenY != 0) {
            final Display2 mainImg = ComponentRegistry.getInstance().getComponent(KeyCodes.keyDpad);
            loadingText = BaseApplication.getInstance().getStrings().getString(22);
            final int xStart = getOffsetX();
            final int yStart = getOffsetY();
            final boolean oldAntiAlias = graphics.isAntiAlias();
            final int oldStrokeWidth = graphics.getStrokeWidth();
            headingSector = -1;
            // Without bearing, an animated pulse frame is drawn and, if a heading is known, a
            // heading image on top; with bearing, an accuracy circle and the main image.
            if (!showBearing) {
                if (frameIndex >= pulseFrames.length) {
                    frameIndex = 0;
                }
                graphics.drawImage(pulseFrames[frameIndex], xStart, yStart, 3);
                final long now = System.currentTimeMillis();
                // A frame advances once more than MapLocationTracker.stepMeters minus 10 ms have
                // passed, so the pulse speed does not depend on the draw rate.
                if (now - lastFrameTime > MapLocationTracker.stepMeters - 10) {
                    lastFrameTime = System.currentTimeMillis();
                    ++frameIndex;
                }
                if (heading != MapLocationTracker.noBearing) {
                    // round the heading down to a 30 degree sector
                    headingSector = heading;
                    // Adding 360 first keeps negative headings down to -360 in range: -45 gives
                    // 315, then 300, which selects image 681 with rotation 3.
                    headingSector += 360;
                    headingSector %= 360;
                    headingSector = headingSector / 30 * 30;
                    Display2 headingImg = null;
                    // Images 680, 681 and 682 serve sectors 0, 30 and 60; every later sector
                    // reuses one of them, and the rotation argument grows by one for each 90
                    // degrees.
                    switch (headingSector) {
                    case 0:
                        headingImg = ComponentRegistry.getInstance().getComponent(680);
                        break;
                    case 30:
                        headingImg = ComponentRegistry.getInstance().getComponent(681);
                        break;
                    case 60:
                        headingImg = ComponentRegistry.getInstance().getComponent(682);
                        break;
                    case 90:
                        headingImg = loadImage(680, 1);
                        break;
                    case 120:
                        headingImg = loadImage(681, 1);
                        break;
                    case 150:
                        headingImg = loadImage(682, 1);
                        break;
                    case 180:
                        headingImg = loadImage(680, 2);
                        break;
                    case 210:
                        headingImg = loadImage(681, 2);
                        break;
                    case 240:
                        headingImg = loadImage(682, 2);
                        break;
                    case 270:
                        headingImg = loadImage(680, 3);
                        break;
                    case 300:
                        headingImg = loadImage(681, 3);
                        break;
                    case 330:
                        headingImg = loadImage(682, 3);
                        break;
                    }
                    if (headingImg != null) {
                        graphics.drawImage(headingImg, xStart, yStart, 3);
                    }
                }
            } else {
                // screenX, and screenY shifted by rotationOffset, are converted through TileMath
                // and the viewport into a screen point; its horizontal distance from the marker is
                // the circle radius.
                final int pixelLat = TileMath.mercatorToLatitude(screenX);
                final int pixelLon = TileMath.degreesToPixel(screenY + rotationOffset);
                screenPosition[0] = viewport.toMapX(pixelLon);
                screenPosition[1] = viewport.toMapY(pixelLat);
                final int dx = Math.abs(screenPosition[0] - xStart);
                // The circle is drawn only when it reaches at least half the marker width, so a
                // small one is left out behind the image.
                if (dx >= mainImg.getWidth() / 2) {
                    final int oldColor = graphics.getColor();
                    graphics.setAntiAlias(true);
                    graphics.setColor(secondaryColor);
                    graphics.fillCircle(xStart, yStart, dx);
                    graphics.setColor(primaryColor);
                    graphics.setStrokeWidth(1);
                    graphics.strokeCircle(xStart, yStart, dx);
                    graphics.setColor(oldColor);
                    graphics.setAntiAlias(oldAntiAlias);
                    graphics.setStrokeWidth(oldStrokeWidth);
                }
                graphics.drawImage(mainImg, xStart, yStart, 3);
            }
            // The bubble is drawn last so it covers the marker.
            drawBubble(graphics);
        }
    }

    @Override
    public final void setSelected(final boolean selected) {
        super.setSelected(selected);
        // Deselection cancels any lookup and hides the bubble text.
        if (!selected) {
            cancelLookup();
        }
    }

    @Override
    public final boolean isOnBubble(final int x, final int y) {
        // False until a cycle is started and a bubble has been laid out; bounds keeps the last
        // drawn box.
        return started && bounds != null && contains(bounds.left, bounds.top, bounds.right, bounds.bottom, x, y);
    }

    /**
     * Clears only the text; started and the cached stop stay, so the bubble disappears but a later
     * requestLocation does not look up again.
     */
    public final void clear() {
        titleText = null;
        subtitleText = null;
        map.reset();
    }

    @Override
    public final void setLastRun(final long time) {
        currentTime = time;
    }

    public final void setVisibleOnMap(final boolean value) {
        // Writes the enabled flag inherited from the base decoration.
        enabled = value;
    }

    @Override
    public final boolean hitTest(final int x, final int y) {
        // A marker-sized box centred on the screen offset, or the bubble, counts as a hit.
        final int halfHeight = ComponentRegistry.getInstance().getComponent(KeyCodes.keyDpad).getHeight() >> 1;
        final int halfWidth = ComponentRegistry.getInstance().getComponent(KeyCodes.keyDpad).getWidth() >> 1;
        final int xStart = getOffsetX();
        final int yStart = getOffsetY();
        return (x >= xStart - halfWidth && x <= halfWidth + xStart && y >= yStart - halfHeight
            && y <= halfHeight + yStart) || isOnBubble(x, y);
    }

    @Override
    public final void setOffset(final int offsetX, final int offsetY) {
        super.setOffset(offsetX, offsetY);
    }

    /**
     * Anchors the map on the position. The first call starts a lookup or shows the cached stop.
     * Later calls do nothing until cancelLookup clears started.
     */
    public final void requestLocation() {
        final int xStart = getX();
        final int yStart = getY();
        map.setAnchor(xStart, yStart, map.getHeight());
        if (!started) {
            started = true;
            if (currentStop == null) {
                // Without a locator, locating stays true and no request is made, so the bubble
                // keeps showing the loading text.
                locating = true;
                cancelled = false;
                if (locator != null) {
                    locator.request(xStart, yStart, this);
                    map.reset();
                    System.currentTimeMillis();
                }
            } else {
                showStop(currentStop);
            }
        }
    }

    @Override
    public final void onDue(final long time) {
    }

    public final void setFollowing(final boolean value) {
        following = value;
    }

    public final boolean isFollowing() {
        return following;
    }

    public final void refreshIfVisible() {
        // Redraw only while map.getHeight() is below 8 and the pulse mode is in use.
        boolean active = map.getHeight() < 8 && !showBearing;
        final int offsetX = getOffsetX();
        final int offsetY = getOffsetY();
        final int width = map.getMapListener().getViewWidth();
        final int height = map.getMapListener().getViewHeight();
        // Computed once as half the marker width plus 32 px: a 40 px marker gives 52, so a marker
        // at x = -60 counts as off screen.
        if (edgeMargin <= 0) {
            edgeMargin = ComponentRegistry.getInstance().getComponent(KeyCodes.keyDpad).getWidth() / 2;
            edgeMargin += 32;
        }
        if (offsetX < -edgeMargin || offsetY < -edgeMargin || offsetX > width + edgeMargin
            || offsetY > height + edgeMargin) {
            active = false;
        }
        // Two consecutive stamps further apart than staleAfter suppress the redraw: with
        // staleAfter 5000, stamps 10 000 and 17 000 differ by 7000 and skip it.
        if (active && staleAfter > 0 && currentStamp > 0 && previousStamp > 0 && currentStamp - previousStamp > staleAfter) {
            active = false;
        }
        if (active) {
            map.reset();
        }
    }

    public final void cancelIfLocating() {
        // Has an effect only during a lookup, so a shown address survives.
        if (locating) {
            cancelLookup();
            map.reset();
        }
    }

    @Override
    public final long getLastRun() {
        return currentTime;
    }

    @Override
    public final long getInterval() {
        return updateInterval;
    }

    public final Stop getCurrentStop() {
        return currentStop;
    }

    @Override
    public final int getLength() {
        return 8;
    }
}
