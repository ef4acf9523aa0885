/*
 * Shows a pin at the centre of the view and above it a text bubble filled from a reverse-geocode
 * result. expand puts a pin without text into the loading state, onGeocodeResult turns the result
 * into a title and subtitle with an expiry time, and onDue animates the dots and returns
 * everything to idle once the expiry passes. Deselecting returns to idle at once. The idle and
 * loading flags decide whether a result is kept and whether the bubble shows text or dots.
 */
package com.fenvovel.map.decoration;

import com.fenvovel.framework.stops.Stop;
import com.fenvovel.framework.ui.ComponentRegistry;
import com.fenvovel.framework.ui.Display2;
import com.fenvovel.framework.ui.TextRenderer;
import com.fenvovel.framework.uilite.Painter;
import com.fenvovel.location.ReverseGeocodeListener;
import com.fenvovel.res.LocaleFormatter;
import com.fenvovel.sdk.framework.map.CanvasPainter;
import com.fenvovel.sdk.framework.map.Viewport;
import com.fenvovel.framework.thread.Schedulable;
import com.fenvovel.ui.geometry.Rect2;
import com.fenvovel.ui.uilite.KeyCodes;
import com.fenvovel.ui.uilite.MapUiAdapter;
import com.fenvovel.ui.uilite.ScreenHolder;

/**
 * Bubble at the map centre showing a reverse-geocoded stop, with animated dots while the lookup
 * runs. It is ticked every 500 ms. While the lookup runs the pin is locked: a tap neither expands it
 * nor opens its label.
 */
public final class PinDecoration extends ToggleDecoration implements Schedulable, ReverseGeocodeListener {
    private Painter painter;
    private int dotCount;
    /**
     * 0 means no pending expiry; it does not clear the bubble while loading is true.
     */
    private long expireTime;
    private boolean loading;
    /**
     * Set by resetToIdle and cleared by expand; while idle a result is discarded and only an
     * expiry is set.
     */
    private boolean idle;
    private String loadingText;
    private String titleText;
    private String subtitleText;
    /**
     * Keeps the last drawn bubble box for isOnLabel.
     */
    private Rect2 bounds;
    private long currentTime;
    private Stop stop;
    private boolean focused;
    private TextRenderer titleFont;
    private TextRenderer textFont;
    /**
     * When above 0 and passed while loading, onDue gives up the lookup; 0 disables it.
     */
    private long dismissTime;
    private long showDelay;

    /**
     * Returned by getInterval, in milliseconds.
     */
    private static int displayDuration;
    private int arrowWidth() {
        return titleFont.stringWidth(">") + 4;
    }

    static {
        displayDuration = 500;
    }

    protected PinDecoration() {
        super(0, 0, 0, null, 0, 0);
    }

    /**
     * Clears text, stop and the dismiss timer and resets the dots to 1; expireTime is left to the
     * caller.
     */
    private void resetToIdle() {
        idle = true;
        loading = false;
        dotCount = 1;
        dismissTime = 0;
        subtitleText = null;
        titleText = null;
        stop = null;
    }

    @Override
    public final void onGeocodeResult(final Stop value, final boolean flagged) {
        if (idle) {
            expireTime = System.currentTimeMillis() + showDelay;
        } else {
            loading = false;
            // A failed lookup leaves no text, only ends loading and sets an expiry.
            if (value == null) {
                expireTime = System.currentTimeMillis() + showDelay;
            } else {
                focused = flagged;
                stop = value;
                stop = value;
                if (value.getCity() == null) {
                    // no address: show the raw coordinates with five decimal places
                    // Puts a point before the last five digits, e.g. 3774512 becomes "37.74512".
                    String lat = LocaleFormatter.formatCoordinate(value.getLatitude());
                    String lon = LocaleFormatter.formatCoordinate(value.getLongitude());
                    titleText = "Lat " + lat + "   ";
                    subtitleText = "Lon " + lon;
                } else {
                    // Street becomes the title and the subtitle is "city, state" with the zip
                    // appended when not empty: city C, state S and zip 12345 give "C, S 12345".
                    titleText = value.getStreet();
                    subtitleText = value.getCity() + ", " + value.getState();
                    if (value.getZip() != null && value.getZip().length() > 0) {
                        subtitleText = subtitleText + " " + value.getZip();
                    }
                }
                // A found stop stays one second longer than a failed lookup before onDue
                // clears it.
                expireTime = System.currentTimeMillis() + showDelay + 1000;
                // Redraw so the new text appears.
                map.reset();
            }
        }
    }

    @Override
    public final void draw(final CanvasPainter graphics, final Viewport viewport) {
        // Pinned to the view centre on every frame, whatever offset was set before.
        setOffset(map.getMapListener().getViewWidth() / 2, map.getMapListener().getViewHeight() / 2);
        super.draw(graphics, viewport);
        if (titleText != null || subtitleText != null || loading) {
            final boolean showArrow = titleText != null || subtitleText != null;
            int width = 0;
            if (titleText != null) {
                width = titleFont.stringWidth(titleText) + 2 * 7;
            }
            if (subtitleText != null) {
                final int subtitlewidth = textFont.stringWidth(subtitleText) + 2 * 7;
                if (width < subtitlewidth) {
                    width = subtitlewidth;
                }
            }
            // Loading width is measured with textFont here, and the arrow space is added only when
            // not loading.
            if (loading) {
                final int loadingWidth = textFont.stringWidth(loadingText + " . . .") + 2 * 7;
                if (width < loadingWidth) {
                    width = loadingWidth;
                }
            } else {
                width += arrowWidth();
            }
            if (width > ScreenHolder.getScreen().getWidth() * 3 / 4) {
                width = ScreenHolder.getScreen().getWidth() * 3 / 4;
            }
            if (width > 0) {
                final Display2 img = getCurrentImage();
                final int offset = offsetY - img.getHeight() / 2;
                final int height = 15 + titleFont.getDescent() + textFont.getDescent() + 15;
                final int left = offsetX - width / 2;
                // The bubble sits 5 px above the top of the pin image.
                final int top = offset - height - 5;
                bounds = new Rect2(left, top, left + width, top + height);
            }
            if (bounds != null) {
                final TextRenderer prevFont = graphics.getTextStyle();
                final int prevColor = graphics.getColor();
                painter.paint(new MapUiAdapter(graphics), bounds.left, bounds.top, bounds.right, bounds.bottom);
                graphics.drawImage(ComponentRegistry.getInstance().getComponent(KeyCodes.bubblePointer),
                    bounds.left + bounds.width() / 2, bounds.bottom - 3, 17);
                graphics.setColor(-16777216);
                int y = bounds.top + 15;
                final int tWidth = bounds.width() - 7 - 7 - arrowWidth();
                if (titleText != null) {
                    // The focused flag from the lookup selects titleFont for the title.
                    if (!focused) {
                        graphics.setTextStyle(textFont, textFont.getImage());
                    } else {
                        graphics.setTextStyle(titleFont, titleFont.getImage());
                    }
                    graphics.drawText(ScreenHolder.getScreen().fitText(titleText, tWidth,
                        graphics.getTextStyle(), false), bounds.left + 7, y, 20);
                    y += titleFont.getDescent();
                }
                if (subtitleText != null) {
                    graphics.setTextStyle(textFont, textFont.getImage());
                    graphics.drawText(ScreenHolder.getScreen().fitText(subtitleText, tWidth,
                        graphics.getTextStyle(), false), bounds.left + 7, y, 20);
                }
                if (loading) {
                    graphics.setTextStyle(textFont, textFont.getImage());
                    final int tWidth2 = bounds.width() - 7 - 7;
                    String text = ScreenHolder.getScreen().fitText(loadingText, tWidth2, textFont, false);
                    // dotCount cycles 0 to 3 here, so the loading text may show with no dots.
                    for (int j = 0; j < dotCount; ++j) {
                        text += " .";
                    }
                    graphics.drawText(text, bounds.left + 7,
                        bounds.top + (bounds.height() - titleFont.getDescent() >> 1), 20);
                } else if (showArrow) {
                    graphics.drawText(">", bounds.right - arrowWidth(),
                        bounds.top + (bounds.height() - titleFont.getDescent() >> 1), 20);
                }
                // Colour and font (when one was set) are restored so later drawing is unaffected.
                graphics.setColor(prevColor);
                if (prevFont != null) {
                    graphics.setTextStyle(prevFont, prevFont.getImage());
                }
            }
        }
    }

    @Override
    public final void setSelected(final boolean selected) {
        super.setSelected(selected);
        // Deselection drops the result and any running lookup state.
        if (!selected) {
            resetToIdle();
        }
    }

    @Override
    public final void setLastRun(final long time) {
        currentTime = time;
    }

    @Override
    public final boolean hitTest(final int x, final int y) {
        // The image rectangle or the visible label counts as a hit.
        return contains(left, top, right, bottom, x, y) || isOnLabel(x, y);
    }

    @Override
    public final void onDue(final long time) {
        currentTime = time;
        // Order matters: an expired result is cleared first, then the dots advance, then a loading
        // lookup past dismissTime is given up. Example: a found stop with showDelay 2000 expires
        // 3000 ms after arrival and is cleared by the first due call after that, within about 500
        // ms.
        if (expireTime > 0 && System.currentTimeMillis() > expireTime && !loading) {
            resetToIdle();
            expireTime = 0;
            map.reset();
        }
        if (loading) {
            // Dots go 1, 2, 3, 0, with a redraw on each step.
            ++dotCount;
            if (dotCount < 0) {
                dotCount = 0;
            }
            if (dotCount > 3) {
                dotCount = 0;
            }
            map.reset();
        }
        if (dismissTime > 0 && System.currentTimeMillis() > dismissTime && loading) {
            resetToIdle();
            dismissTime = 0;
            map.reset();
        }
    }

    public final boolean isOnLabel(final int x, final int y) {
        // Needs text or loading, a laid-out bubble and a selected pin.
        return (titleText != null || subtitleText != null || loading) && bounds != null && isSelected()
            && contains(bounds.left, bounds.top, bounds.right, bounds.bottom, x, y);
    }

    @Override
    protected final Display2 getCurrentImage() {
        // imageIndex comes from the base decoration.
        return ComponentRegistry.getInstance().getComponent(imageIndex);
    }

    /**
     * Only a pin without text starts loading; no request is made here.
     */
    public final void expand() {
        final boolean showArrow = titleText != null || subtitleText != null;
        if (!showArrow) {
            loading = true;
            idle = false;
        }
    }

    public final Stop getStop() {
        return stop;
    }

    public final boolean isLocked() {
        return loading;
    }

    @Override
    public final long getLastRun() {
        return currentTime;
    }

    @Override
    public final long getInterval() {
        return displayDuration;
    }
}
