/*
 * Draws map features onto a Graphics target. drawByType switches on each feature's getPixelSize
 * tag and hands the feature to per-kind code for road lines, traffic bands, incident and pin
 * icons, text and shield labels, a scale bar and a placeholder. Line geometry goes through the
 * LinePainter in drawer. Colours, widths and offsets come from the ZoomLevels colorScheme. Point
 * indices become screen positions by reading slots 0 and 1 of the HandlePool. Every feature is
 * offered twice, once with hi false and once with hi true; most cases draw in only one of those
 * passes, and collections draw each child highlighted first, then plain.
 */
package com.fenvovel.map60;

import com.fenvovel.app.android.fido.FenvoVel;
import com.fenvovel.framework.account.AccountFeature;
import com.fenvovel.framework.data.BitOps;
import com.fenvovel.framework.data.HandlePool;
import com.fenvovel.framework.map.MapItem;
import com.fenvovel.framework.map.ZoomLevels;
import com.fenvovel.framework.map.features.Feature;
import com.fenvovel.framework.map.features.FeatureCollection;
import com.fenvovel.framework.map.features.RoadFeature;
import com.fenvovel.framework.traffic.TrafficIncident;
import com.fenvovel.framework.traffic.TrafficSensor;
import com.fenvovel.framework.ui.Display2;
import com.fenvovel.framework.ui.Graphics;
import com.fenvovel.framework.ui.TextRenderer;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.ui.uilite.ElementFactory;

import java.util.Vector;

/**
 * Icons come from the inherited loadIcon and fonts from the inherited uiContext. The only state
 * kept per instance is lookup tables, the anchor point and the bounds array.
 */
public class FeatureLabelRenderer extends IconCache
        implements com.fenvovel.framework.comm.Connection {

    /**
     * Shared with the LinePainter built in the constructor; screenX and screenY read per-point
     * slots from it.
     */
    protected HandlePool dataStore;
    /**
     * Every colour, width and radius below is a lookup on this object by kind code and/or zoom.
     */
    protected ZoomLevels colorScheme;
    /**
     * Its width and height give the bottom-right corner for full-area draws of area kinds and of
     * type 23.
     */
    protected LinePainter drawer;
    /**
     * drawShield indexes this as (digitCount - 1) * 3 + shieldType, so three lengths times three
     * types fill the nine entries. For example, type 1 with two digits reads index 4, which is
     * 275.
     */
    protected static int shieldIconIds[] = {
            271, 272, 273, 274, 275, 276, 277, 278, 279 };

    /**
     * Indexed by the incident's getIndex(); an index of 9 or more falls back to entry 0.
     */
    private static final int trafficIconIds[] = new int[] {
            347, 344, 345, 346, 347, 347, 347, 349, 348 };

    /**
     * Entry 0 is used when the account's units value is 0 and entry 1 for any other value. The
     * product with getScale() is shifted right by 13 to give the simulated bar length.
     */
    private static int distanceScaleFactors[] = new int[] { 9119, 29919 };
    /**
     * Scanned from index 1 for the first entry above the simulated length; the entry before it
     * becomes the bar step. Used when units is 0.
     */
    private static int[] metricScales = new int[] { 10, 20, 50, 100, 200, 500,
            1000, 2000, 5000, 10000, 20000, 50000, 100000, 200000, 500000,
            1000000, 200000, 500000, 1000000, 2000000, 5000000, 10000000,
            20000000, 50000000, 100000000 };

    /**
     * Same scan as metricScales for non-zero units. The label treats steps from 5280 up and the
     * value 2640 specially.
     */
    private static int[] imperialScales = new int[] { 10, 20, 50, 100, 200,
            500, 1000, 2640, 5280, 10560, 26400, 52800, 105600, 264000, 528000,
            1056000, 2640000, 5280000, 10560000, 26400000, 52800000, 105600000,
            264000000, 528000000, 528000000 * 2, -1654967296 };

    /**
     * Pixels between the top of a pin icon and the text drawn above it in case 20.
     */
    protected int lineOffset = 2;
    /**
     * One font id per label category for case 15; categories outside 0..15 are skipped before this
     * is read.
     */
    private int fontIds[] = new int[] { 14, 14, 14, 14, 14, 14, 14, 14, 14, 14,
            14, 14, 14, 14, 14, 14, };

    /**
     * Reset to -1 in every slot when drawCallout gets a null road; nothing else in this class
     * writes it.
     */
    private int boundsCache[] = new int[] { -1, -1, -1, -1 };
    /**
     * getAnchorPoint hands out this same array, so callers see later setAnchorPoint calls and can
     * write into it.
     */
    private int anchorPoint[] = new int[] { -1, -1 };

    /**
     * Case 15 picks the row as category - 2 for categories 2..3 and the column as icon type - 2
     * for types 2..6. For example, category 3 with type 4 gives signIconIds[1][2], which is 283.
     */
    private int signIconIds[][] = new int[][] {
            { 287, 288, 289, 290, 291, 292 },
            { 281, 282, 283, 284, 285, 286 },
            { 293, 294, 295, 296, 297, 298 }
    };

    /**
     * The same HandlePool backs both the coordinate lookups here and the LinePainter, so both read
     * the same point data. The factory f goes to IconCache.
     */
    public FeatureLabelRenderer(BitOps bitOps, HandlePool handlePool,
            ZoomLevels colorScheme, com.fenvovel.framework.ui.ComponentFactory f) {
        super(f);
        this.dataStore = handlePool;
        this.colorScheme = colorScheme;
        this.drawer = new LinePainter(bitOps, handlePool);
    }

    final int getBaseSize() {
        return 20;
    }

    /**
     * Only forwards to drawer.beginFrame with the same arguments; nothing is painted here.
     */
    public final void drawMarker(com.fenvovel.framework.ui.Graphics g,
            int index, int startX, int startY) {
        drawer.beginFrame(g, index, startX, startY);
    }

    /**
     * screenX and screenY are always used as a pair on the same index to form one position.
     */
    private int screenX(short pointIndex) {
        return this.dataStore.getSlot(pointIndex, (byte) 0);
    }

    private int screenY(short pointIndex) {
        return this.dataStore.getSlot(pointIndex, (byte) 1);
    }

    /**
     * Returns true even when the icon is null and nothing is drawn, so the result cannot tell a
     * missing icon from a drawn one.
     */
    static boolean drawIcon(com.fenvovel.framework.ui.Graphics g,
            com.fenvovel.framework.ui.Display2 icon, int x, int y, int anchor) {
        if (icon != null) {
            g.drawImage(icon, x, y, anchor);
        }
        return true;
    }

    static boolean drawText(com.fenvovel.framework.ui.Graphics g,
            String text, int x, int y, int anchor) {
        g.drawString(text, x, y, anchor);
        return true;
    }

    /**
     * With forceMostSelected, the colour is getStepCount() whatever the kind; otherwise it is
     * codeStep(kind, zoom).
     */
    private void setColorForFeature(com.fenvovel.framework.ui.Graphics g,
            com.fenvovel.framework.map.features.Feature feature, int zoom,
            boolean forceMostSelected) {
        g.setColor(forceMostSelected ? colorScheme.getStepCount() : colorScheme
                .codeStep(feature.getKind(), zoom));
    }

    /**
     * The zoom argument does not affect the result. The colour depends only on the code, or on
     * getStepCount() when forced.
     */
    private void setFillColor(com.fenvovel.framework.ui.Graphics g, byte code,
            int zoom, boolean forceMostSelected) {
        g.setColor(forceMostSelected ? colorScheme.getStepCount()
                : colorScheme.codeIndex(code));
    }

    /**
     * Splits kind codes into three bands. Codes 1..8 use the area colours, codes 11..17 and 25 use
     * the line colours, and every other code gets one fixed constant.
     */
    protected final int getFeatureColor(com.fenvovel.framework.map.MapItem gf,
            int zoom, boolean drawBrightest) {
        byte code = gf.getKind();

        int displayColor;
        // Dirty area items take getDefaultZoom() in place of the per-code colour.
        if (code > 0 && code <= 8) {
            displayColor = gf.isDirty() ? colorScheme.getDefaultZoom()
                    : colorScheme.sizeForCode(code);
        } else if (code < 11 || code > 17 && code != 25) {
            // && binds tighter than ||, so the test reads code < 11 || (code > 17 && code != 25).
            // With 1..8 handled above, this catches 0 and below, 9, 10, 18..24 and above 25; for
            // example, code 20 lands here and code 14 does not.
            displayColor = -6250336;
        } else {
            if (drawBrightest) {
                // Forces full alpha onto getCount() so the brightest colour is opaque.
                displayColor = 0xFF000000 | colorScheme.getCount();
            } else {
                displayColor = gf.isSelectable() ? colorScheme.getMaxZoom()
                        : colorScheme.scaledSize(gf.getKind(), zoom);
            }
        }
        return displayColor;
    }

    /**
     * Draws only for selectable features with a positive width. The selected pass adds 2 pixels,
     * so width 3 becomes 5. It returns true either way.
     */
    protected boolean drawHighlight(com.fenvovel.framework.ui.Graphics g,
            com.fenvovel.framework.map.features.Feature gf, boolean selected,
            int zoom) {
        if (gf.isSelectable() && zoom > 0) {
            g.setColor(0xFF000000
                    | (selected ? colorScheme.getCount() : colorScheme
                            .getMaxZoom()));
            drawer.drawRoute(g, gf.getCoordinates(), selected ? (zoom + 2)
                    : zoom);
        }

        return true;
    }

    /**
     * Draws from an int offset array. Non-selectable kind 1 uses the fill colour, labeled kinds
     * use the code colour, and other kinds use the zoom-dependent colour. Selectable features draw
     * only in the unselected pass. The feature's start index, order, level and end index go
     * through unchanged to drawer.drawLines.
     */
    private boolean drawFeatureInts(com.fenvovel.framework.ui.Graphics g,
            com.fenvovel.framework.map.features.Feature gf, boolean selected,
            int zoom, int flags[], int size) {

        if (gf.isSelectable() == false) {
            byte code = gf.getKind();
            if (code == 1) {
                setFillColor(g, code, zoom, selected);
                drawer.drawLines(g, size, selected, flags, gf.getStartIndex(),
                        gf.getOrder(), gf.getLevel(), gf.getEndIndex());
            } else {
                // labeled roads are only drawn in the selected pass
                if (colorScheme.isLabeled(code)) {
                    // Code 3 is skipped even when labeled. Dirty items use getMaxStep() in place
                    // of codeIndex(code).
                    if (code != 3 && selected) {
                        final int brightColor = colorScheme.codeIndex(code);
                        g.setColor(((com.fenvovel.framework.map.MapItem) gf).isDirty() ? colorScheme
                                .getMaxStep() : brightColor);
                        // The line flag passed to the drawer is false here even though this branch
                        // only runs when selected is true.
                        drawer.drawLines(g, size, false, flags, gf
                                .getStartIndex(), gf.getOrder(), gf.getLevel(),
                                gf.getEndIndex());
                    }
                } else {
                    // set the color for this road
                    try {
                        setColorForFeature(g, gf, zoom, selected);
                    } catch (RuntimeException e) {
                        setColorForFeature(g, gf, zoom, selected);
                        throw e;
                    }
                    drawer.drawLines(g, size, selected, flags, gf
                            .getStartIndex(), gf.getOrder(), gf.getLevel(), gf
                            .getEndIndex());
                }
            }
        } else {
            // Selectable features draw only in the unselected pass and take getMinStep() as their
            // colour.
            if (!selected) {
                // set the color for this road
                g.setColor(selected ? colorScheme.getStepCount() : colorScheme
                        .getMinStep());

                drawer.drawLines(g, size, selected, flags, gf.getStartIndex(), gf
                        .getOrder(), gf.getLevel(), gf.getEndIndex());
            }
        }

        return true;
    }

    /**
     * The short-array counterpart of drawFeatureInts. Labeled kinds start from setFillColor and
     * switch to getMaxStep() when dirty. Selectable features draw in both passes, and they prefer
     * the BaseFeature int coords when present.
     */
    private boolean drawFeatureShorts(com.fenvovel.framework.ui.Graphics g,
            com.fenvovel.framework.map.features.Feature gf, boolean selected,
            int zoom, short flags[], int size) {

        if (gf.isSelectable() == false) {
            byte code = gf.getKind();
            if (code == 1) {
                setFillColor(g, code, zoom, selected);

                drawer.drawShortLines(g, size, selected, flags, gf
                        .getStartIndex(), gf.getOrder(), gf.getLevel(), gf
                        .getEndIndex());

            } else {
                // labeled roads are only drawn in the selected pass
                if (colorScheme.isLabeled(code)) {
                    if (code != 3 && selected) {

                        // selected is always true in this branch, so setFillColor yields
                        // getStepCount(); a dirty item then overwrites it with getMaxStep().
                        setFillColor(g, code, zoom, selected);

                        if (((com.fenvovel.framework.map.MapItem) gf).isDirty()) {
                            g.setColor(colorScheme.getMaxStep());
                        }

                        drawer.drawShortLines(g, size, selected, flags, gf
                                .getStartIndex(), gf.getOrder(), gf.getLevel(),
                                gf.getEndIndex());
                    }
                } else {
                    // set the color for this road
                    setColorForFeature(g, gf, zoom, selected);

                    drawer.drawShortLines(g, size, selected, flags, gf
                            .getStartIndex(), gf.getOrder(), gf.getLevel(), gf
                            .getEndIndex());

                }
            }
        } else {
            // set the color for this road
            g.setColor(selected ? colorScheme.getStepCount()
                    : colorScheme.getMinStep());

            // Any selectable feature reaching this branch must be a BaseFeature, or the cast
            // throws ClassCastException.
            if (((BaseFeature) gf).coords != null) {
                drawer
                        .drawLines(g, size, selected,
                                ((BaseFeature) gf).coords, gf
                                        .getStartIndex(), gf.getOrder(), gf
                                        .getLevel(), gf.getEndIndex());
            } else {
                drawer.drawShortLines(g, size, selected, flags, gf
                        .getStartIndex(), gf.getOrder(), gf.getLevel(), gf
                        .getEndIndex());
            }
        }

        return true;
    }

    /**
     * Renders a MapItem from its own geometry: the int offsets when loaded, otherwise the short
     * coordinates. The colour is set first from getFeatureColor, with selected passed as the
     * brightest flag. The kind then picks a full-area draw, a point route with a radius, a dashed
     * path or an int path.
     */
    protected boolean drawPolyline(com.fenvovel.framework.ui.Graphics g,
            com.fenvovel.framework.map.MapItem gf, boolean selected, int zoom) {
        boolean isLoaded = gf.isLoadedState();
        // A loaded item reports its point count through getSize(); otherwise the coordinate array
        // length is used.
        int size = isLoaded ? gf.getSize() : gf.getCoordinates().length;
        int flags[] = gf.getOffsets();

        byte code = gf.getKind();

        g.setColor(getFeatureColor(gf, zoom, selected));

        // Area kinds 1..8 are only painted in the selected pass, bounded by the painter's full
        // area from (0,0) to (width-1, height-1).
        if (code > 0 && code <= 8) {
            if (selected) {
                int maxX = drawer.width - 1;
                int maxY = drawer.height - 1;
                if (isLoaded) {
                    drawer.drawLines(g, size, false, flags, 0, 0, maxX, maxY);
                } else {
                    drawer.drawShortLines(g, size, false, gf.getCoordinates(), 0, 0,
                            maxX, maxY);
                }
            }

        } else if (code >= 11 && code <= 17 || code == 25) {
            // The radius comes from widthForZoom when dirty and from codeOffset otherwise.
            // Selected adds 2, and a thin unselected line under 2 gains 1. For example, 1 becomes
            // 2 unselected, 3 becomes 5 selected, and -1 unselected becomes 0 and is not drawn.
            int radius;
            if (gf.isDirty()) {
                radius = colorScheme.widthForZoom(zoom);
            } else {
                radius = colorScheme.codeOffset(gf.getKind(), zoom);
            }

            if (selected) {
                radius = radius + 2;
            } else if (radius < 2) {
                radius = radius + 1;
            }
            if (radius > 0) {
                if (isLoaded) {
                    drawer.drawCheckedPoints(g, flags, radius, size);
                } else {
                    drawer.drawRoute(g, gf.getCoordinates(), radius);
                }
            }

        } else if (code == 23) {
            // Kinds 23 and 24 draw only in the selected pass; other kind codes only set the
            // colour.
            if (selected) {
                drawer.drawDashedPath(g, flags);
            }
        } else if (code == 24) {
            if (selected) {
                LinePainter.drawIntPath(g, flags, size);
            }
        }
        return true;
    }

    final int getStrokeWidth() {
        return 3;
    }

    final int getLabelOffset() {
        return 17;

    }

    public final void setAnchorPoint(int x, int y) {
        anchorPoint[0] = x;
        anchorPoint[1] = y;
    }

    /**
     * Returns the live array, not a copy; see anchorPoint.
     */
    public final int[] getAnchorPoint() {
        return anchorPoint;
    }

    /**
     * Plain pass: drawByType with hi false. lr chooses the int/short road path for type 12 in
     * place of drawPolyline.
     */
    public final void drawFeature(com.fenvovel.framework.ui.Graphics g,
            com.fenvovel.framework.map.features.Feature f, int zoom, boolean lr) {
        drawByType(g, f, zoom, false, lr);
    }

    /**
     * Highlight pass: drawByType with hi true. Cases that check !hi draw nothing here.
     */
    public final void drawFeatureHighlighted(com.fenvovel.framework.ui.Graphics g,
            com.fenvovel.framework.map.features.Feature f, int zoom, boolean lr) {
        drawByType(g, f, zoom, true, lr);
    }

    /**
     * Dispatches on getPixelSize() as a type tag. It returns false only for unknown tags; handled
     * tags return true or the result of the delegated draw.
     */
    protected final boolean drawByType(com.fenvovel.framework.ui.Graphics g,
            com.fenvovel.framework.map.features.Feature f, int zoom, boolean hi,
            boolean lr) {
        // Each case casts f to the class expected for its tag, so a mismatched tag throws
        // ClassCastException.
        int type = f.getPixelSize();

        try {
            switch (type) {
            // Draws a 4-pixel line between the positions of the first two point indices. A
            // getZoom() of -1111 adds a 6-pixel cross at the end point; for example, an end at
            // (100,50) gets lines (97,47)-(103,53) and (97,53)-(103,47).
            case 1: {
                if (!hi) {
                    short pos[] = f.getCoordinates();
                    int start = this.screenX(pos[0]);
                    int startx = this.screenY(pos[0]);
                    int end = this.screenX(pos[1]);
                    int endY = this.screenY(pos[1]);

                    g.setColor(0xFFFF0000);
                    g.drawThickLine(start, startx, end, endY, 4);
                    if (f.getZoom() == -1111) {
                        g.drawLine(end - 3, endY - 3, end + 3, endY + 3);
                        g.drawLine(end - 3, endY + 3, end + 3, endY - 3);
                    }
                }
                return true;
            }

            case 2: {
                // hi is passed as selected, so the highlighted pass draws wider, with
                // widthForZoom(zoom) as the base width.
                return this.drawHighlight(g, f, hi, colorScheme
                        .widthForZoom(zoom));
            }

            // The symbol draws itself through this renderer with anchor 3, in the plain pass only.
            case 4: {
                if (!hi) {
                    ((MapSymbol) f).drawSymbol(this, g, 3);
                }
                return true;
            }

            case 8: {
                if (!hi) {
                    this.drawLabelBox(g, f);
                }
                return true;
            }

            // The collection only acts in the plain pass. Within it, each child gets a full
            // highlighted pass and then a plain pass before the next child, so children stack in
            // list order.
            case 9: {
                if (!hi) {
                    FeatureCollection fc = (FeatureCollection) f;
                    Vector featureList = fc.getFeatures();
                    if (featureList != null) {

                        int flags[] = new int[] { fc.getStartIndex(),
                                fc.getOrder(), fc.getLevel(), fc.getEndIndex() };

                        for (int m = 0; m < featureList.size(); ++m) {
                            Feature child = (Feature) featureList.elementAt(m);

                            drawByType(g, child, zoom, true, lr);
                            drawByType(g, child, zoom, false, lr);
                        }
                    }
                }
                return true;
            }

            case 10: {
                BaseFeature zone = (BaseFeature) f;
                short coordinates[] = f.getCoordinates();
                // When the BaseFeature has int coords, the count is half their length, since they
                // hold x,y pairs; otherwise it is the short coordinate length.
                this.drawFeatureShorts(g, f, hi, zoom, coordinates,
                        zone.coords != null ? (zone.coords.length / 2)
                                : (coordinates.length));
                return true;
            }

            case 12: {
                MapItem mi = (MapItem) f;
                // Without lr, drawPolyline handles the item. With lr, loaded items use
                // getFlagsArray() and other items use getAltPoints(), both counted by getCount().
                if (!lr) {
                    return this.drawPolyline(g, mi, hi, zoom);
                } else {
                    return mi.isLoadedState() ? this.drawFeatureInts(g, f, hi, zoom, mi
                            .getFlagsArray(), mi.getCount())
                            : this.drawFeatureShorts(g, f, hi, zoom, mi
                                    .getAltPoints(), mi.getCount());
                }
            }

            case 15: {
                if (!hi) {
                    MapLabelItem pl = (MapLabelItem) f;
                    int x = pl.getScreenX();
                    int y = pl.getScreenY();
                    // A category outside the fontIds range is skipped silently but still reports
                    // success.
                    if (pl.getCategory() < 0 || pl.getCategory() >= this.fontIds.length) {
                        return true;
                    }
                    TextRenderer font = uiContext.getFont(this.fontIds[pl.getCategory()]);

                    if (font != null) {
                        g.setFont(font);
                        g.setColor(0xFF000000);

                        String t = pl.getLabel();
                        byte category = pl.getIconType();

                        // Icon type 31 draws a road shield and type 34 draws a leader line. A "*"
                        // text draws a sign icon, and any other non-null text draws one character.
                        if (category == 31) {
                            drawShield(g, pl, x, y);
                        } else if (category == 34) {
                            // Integer.MAX_VALUE in either hit coordinate means there is no target,
                            // so no leader line is drawn.
                            int lx = pl.getHitX();
                            int ly = pl.getHitY();
                            if (lx != Integer.MAX_VALUE && ly != Integer.MAX_VALUE) {
                                g.setColor(0xFF000000);
                                g.drawLine(x, y, lx, ly);
                            }
                        } else if ("*".equals(t)) {

                            // Only categories 2..3 with icon types 2..6 map to a sign icon.
                            // Anything else yields null, and drawIcon then draws nothing.
                            Display2 sign = (pl.getCategory() >= 2 && pl.getCategory() <= 3) && pl.getIconType() <= 6 && pl.getIconType() >= 2 ? loadIcon(this.signIconIds[pl.getCategory() - 2][pl.getIconType() - 2]) : null;

                            drawIcon(g, sign, x, y, 3);
                        } else if (t != null) {
                            try {
                                // A one-character label is drawn as is. A longer label is read as
                                // a decimal character code, so "65" draws 'A'. A longer
                                // non-numeric label throws NumberFormatException, which is
                                // swallowed, and nothing is drawn.
                                char c = (t.length() == 1) ? t.charAt(0)
                                        : (char) (Integer.parseInt(t));

                                g.drawCharAt(c, x, y, 0, pl.angle);
                            } catch (NumberFormatException e) {

                            }
                        }
                    }
                }
                return true;
            }

            case 18: {

                TrafficSensor ts = (TrafficSensor) f;

                // A sensor without levels is skipped in both passes.
                if (ts.getLevels() == null) {
                    return true;
                }

                int minimumSize = ColorPalette.stepForZoom(zoom);

                // The counter grows by the level count in both passes, since it runs before the hi
                // check.
                LinePainter.pointCount += ts.getLevels().length;

                // The flash value only applies when the sensor is enabled and MapConfig.animate is
                // set; otherwise 0 is passed.
                byte trafficFlash = (ts.isEnabled() && MapConfig.animate) ? ts
                        .getFlag() : 0;

                g.setColor(ColorPalette.colorFor(ts.getLevelValue(), hi));
                if (!hi) {
                    // The offset is the zoom step times the sensor size. For an enabled sensor,
                    // the width grows by half and the offset magnitude is raised to at least
                    // widthForZoom*50+100, keeping the size's sign. For example, step 4, size -3
                    // and width 2 give -12, which becomes -200 with width 6.
                    int offset = minimumSize * ts.getSize();

                    if (ts.isEnabled()) {
                        minimumSize = (minimumSize * 3) / 2;
                        offset = Math.max(colorScheme.widthForZoom(zoom) * 50
                                + 100, Math.abs(offset));
                        if (ts.getSize() < 0) {
                            offset = -offset;
                        }
                    }
                    drawer.drawRouteOffset(g, ts.getLevels(),
                            minimumSize, offset, trafficFlash);
                }
                return true;
            }

            case 19: {
                if (!hi) {
                    TrafficIncident ti = ((TrafficIncident) f);
                    int c[] = ti.getPosition();
                    // The position is packed with the incident's timestamp added. The result is
                    // then split into x from its high 32 bits and y from its low 32 bits.
                    long position = FenvoVel.OrientationChangeCallback.packLongs(c[0], c[1]);
                    position = FenvoVel.OrientationChangeCallback.addLongs(position, ti.getTimestamp());
                    int iconIndex = ti.getIndex();
                    // Out-of-range high indices fall back to entry 0 of trafficIconIds.
                    iconIndex = (iconIndex >= trafficIconIds.length) ? 0 : iconIndex;

                    int iconId = trafficIconIds[iconIndex];

                    drawIcon(g, loadIcon(iconId), (int) (position >> 32),
                            (int) (position), 3);
                }
                return true;
            }

            case 20: {

                if (!hi) {
                    RoadFeature mi = (RoadFeature) f;
                    byte category = mi.getCategory();
                    int sx = mi.getIndices()[0];
                    int sy = mi.getIndices()[1];

                    // Categories 0, 2, 4 and 5 draw a pin icon raised by half its height; category
                    // 3 draws another icon; every other category draws nothing.
                    if (category == 0 || category == 4 || category == 2
                            || category == 5) {
                        Display2 icon = loadIcon(mi.isSelected() ? 313
                                : 314);
                        int uh = icon.getHeight() / 2;
                        int ay = sy - uh;
                        drawIcon(g, icon, sx, ay, 3);
                        g.setFont(ElementFactory.create(
                                (Toolkit) uiContext, 135));
                        g.setColor(0xFF000000);

                        // Categories 0 and 4 label the pin with the numeric identifier; categories
                        // 2 and 5 use "*".
                        if (category == 0 || category == 4) {
                            this.drawText(g, mi.getIdentifier() + "", sx,
                                    ay - lineOffset, 3);
                        } else {
                            this.drawText(g, "*", sx,
                                    ay - lineOffset, 3);
                        }

                    } else if (category == 3) {

                        Display2 icon = loadIcon(430);
                        drawIcon(g, icon, sx, sy - icon.getHeight() / 2, 3);
                    }
                }
                return true;
            }

            case 21: {
                if (!hi) {
                    final int left = 15;
                    AccountFeature ma = (AccountFeature) f;

                    int currentScale = ma.getUnits();
                    // The scale times the unit factor, shifted right by 13, gives the simulated
                    // length. For example, scale 1000 with units 0 gives 9,119,000 >> 13 = 1113.
                    // The first metric entry above that is 2000, so the step is 1000.
                    int sim_len = (int) ((long) ma.getScale()
                            * distanceScaleFactors[currentScale == 0 ? 0 : 1] >> 13);

                    int[] scale = currentScale == 0 ? metricScales
                            : imperialScales;

                    // the scale step just below the simulated length, 10 if none fits
                    int step = 10;
                    // If the simulated length is under scale[1], or no later entry is larger, the
                    // step stays 10.
                    for (int i = 1; i < scale.length; i++) {
                        if (sim_len < scale[i]) {
                            step = scale[i - 1];
                            break;
                        }
                    }
                    // The step length is scaled to pixels. With 200 pixels and sim_len 1113, step
                    // 1000 gives 179 pixels. A sim_len of 0 makes this integer division throw
                    // ArithmeticException.
                    int bar_len = ma.getPixelLength() * step / sim_len;

                    String scaleText;
                    // Metric steps above 500 are divided by 1000 and paired with string 800, so
                    // 1000 shows as "1 ". Smaller steps keep their value with string 802.
                    if (currentScale == 0) {
                        if (step > 500) {
                            scaleText = step / 1000 + " " + CancelableMapTask.getString(800);
                        } else {
                            scaleText = step + " " + CancelableMapTask.getString(802);
                        }
                    } else if (step >= 5280) {
                        // Non-metric steps from 5280 up are divided by 5280 with string 801. A
                        // step of 2640 is written as "0.5", and the rest keep their value with
                        // string 803.
                        scaleText = step / 5280 + " " + CancelableMapTask.getString(801);
                    } else if (step == 2640) {
                        scaleText = "0.5 " + CancelableMapTask.getString(801);
                    } else {
                        scaleText = step + " " + CancelableMapTask.getString(803);
                    }

                    // The bar sits 7 pixels above the item's bottom edge. On screen without
                    // MapConfig.useCache, it moves up by the height of icon 308 when that icon
                    // loads.
                    int top = ma.getHeight() - 7;

                    TextRenderer font = this.uiContext.getFont(5);

                    boolean isOnScreen = ma.isOnScreen();
                    int left0;
                    if (isOnScreen) {
                        if (!MapConfig.useCache) {
                            Display2 mapBar = this.loadIcon(308);
                            top = mapBar != null ? top - mapBar.getHeight() : top;
                            left0 = left;
                        } else {
                            // With the cache on, bar, 3-pixel gap and text are centred as a group.
                            // For example, width 240, bar 179 and text 30 give (240-179-30-3)/2 =
                            // 14.
                            left0 = (ma.getWidth() - bar_len - font
                                    .stringWidth(scaleText) - 3) / 2;
                        }
                    } else {
                        left0 = left;
                    }
                    int end = bar_len + left0;

                    // Two 3-pixel end ticks and a 2-pixel-thick baseline; the text starts 3 pixels
                    // right of the bar end.
                    g.setColor(0);
                    g.drawLine(left0, top - 3, left0, top);
                    g.drawLine(end, top - 3, end, top);

                    g.drawLine(left0, top, end, top);
                    g.drawLine(left0, top + 1, end, top + 1);

                    g.setFont(font);
                    g.drawString(scaleText, end + 3, top - font.getDescent(), 20);
                }
                return true;
            }

            case 22: {
                // A fixed placeholder: zero-length lines and the text "Loading" at the origin, in
                // the plain pass only.
                if (!hi) {
                    g.setColor(-8355712);
                    g.drawLine(0, 0, 0, 0);
                    g.drawLine(0, 0, 0, 0);
                    g.drawLine(0, 0, 0, 0);
                    g.drawLine(0, 0, 0, 0);
                    g.setColor(-6250336);
                    g.setFont(uiContext.getFont(1));
                    drawText(g, "Loading", 0, 0, 3);
                }
                return true;
            }

            // Draws the short coordinates across the painter's full area in colour -1.
            case 23: {
                if (!hi) {
                    short coordinates[] = f.getCoordinates();
                    g.setColor(-1);
                    int length = coordinates.length;
                    int maxX = drawer.width - 1;
                    int maxY = drawer.height - 1;
                    drawer.drawShortLines(g, length, false, coordinates, 0, 0,
                            maxX, maxY);
                }
                return true;
            }

            // Unlike most cases, this draws only in the highlighted pass, putting icon 431 at the
            // origin.
            case 25: {
                if (hi) {
                    com.fenvovel.framework.map.features.Feature overlay = f;
                    g.drawImage(loadIcon(431), 0, 0, 3);
                }
                return true;
            }

            // Thin line between two indexed points. It has no hi check, so it is drawn in both
            // passes.
            case 27: {
                short pos[] = f.getCoordinates();
                int start = this.screenX(pos[0]);
                int startY = this.screenY(pos[0]);
                int end = this.screenX(pos[1]);
                int endY = this.screenY(pos[1]);
                g.setColor(0xFFFF0000);
                g.drawLine(start, startY, end, endY);
                return true;
            }

            default:
                return false;
            }
        } catch (RuntimeException e) {
            throw e;
        }
    }

    /**
     * Draws a numbered shield. The prefix sets the type: "usa" is 0, "usb" is 1, "usc" is 2. The
     * digits taken from index 4 set the icon size. For example, "USB-101" becomes type 1 with text
     * "101", giving index 2*3+1 = 7, which is 278.
     */
    protected void drawShield(com.fenvovel.framework.ui.Graphics g,
            MapLabelItem label, int x, int y) {

        // Lowercasing makes the prefix match case-insensitive; the drawn number comes from the
        // lowercased text.
        String text = label.getLabel().toLowerCase();
        int t;
        if (text.startsWith("usa")) {
            t = 0;
        } else if (text.startsWith("usb")) {
            t = 1;
        } else if (text.startsWith("usc")) {
            t = 2;
        } else {
            return;
        }

        try {
            // substring(4) skips the three-letter prefix and one separator character. A label of
            // only the prefix throws here, the catch below swallows it, and nothing is drawn.
            text = text.substring(4);

            // Only 1..3 digit numbers have shields; other lengths draw nothing.
            if (text.length() == 0 || text.length() > 3) {
                return;
            }
            int index = (text.length() - 1);

            com.fenvovel.framework.ui.Display2 shield = loadIcon(shieldIconIds[index
                    * 3 + t]);

            drawIcon(g, shield, x, y, 3);

            TextRenderer signFont = uiContext.getFont(14);
            // Type 0 shields use text colour -1; the other types use opaque black.
            g.setColor(t == 0 ? -1 : 0xFF000000);

            g.setFont(uiContext.getFont(14));

            // A bold font or a missing shield image puts the text directly at the anchor point.
            if (signFont.isBold() || shield == null) {
                drawText(g, text, x, y, 3);
            } else {
                int shieldWidth = shield.getWidth();
                int bth = this.uiContext.getFont(14).getDescent();
                int tw = this.uiContext.getFont(14).stringWidth(text);

                // The text is offset by half the spare shield width and half the font descent. For
                // example, shield 30 and text 18 give an offset of 6.
                int shLeft = (shieldWidth - tw) / 2;

                drawText(g, text, shLeft + x, y + bth / 2, 3);
            }

        } catch (RuntimeException e) {
        }
    }

    /**
     * Draws a boxed name above a point. The box is centred horizontally and ends 7 pixels above
     * the point, and a 4x7 stem fills that gap down to the point.
     */
    protected void drawLabelBox(com.fenvovel.framework.ui.Graphics g,
            com.fenvovel.framework.map.features.Feature label) {
        short pos[] = label.getCoordinates();
        int start = this.screenX(pos[0]);
        int startx = this.screenY(pos[0]);
        TextRenderer font = this.uiContext.getFont(5);

        // 6 pixels of padding on each side of the text and 4 above and below the descent.
        int width = font.stringWidth(label.getName()) + 6 + 6;
        int height = font.getDescent() + 4 + 4;
        // For example, text width 40 and descent 3 at point (100,200) give a 52x11 box at
        // (74,182), whose bottom is at 193.
        int ax = start - (width >> 1);
        int ay = startx - (height) - 4 - 3;
        int ax1 = ax + 1;
        int ay1 = ay + 1;

        g.setColor(-986896);
        g.fillRect(ax, ay, width, height);

        g.setColor(-10461088);
        g.strokeRect(ax, ay, width, height);
        // Outer frame plus frames inset by 1 and 3 pixels.
        g.strokeRect(ax1, ay1, width - 2, height - 2);
        g.strokeRect(ax + 3, ay + 3, width - 6, height - 6);

        g.setColor(0xFF000000);
        g.setFont(font);

        drawText(g, label.getName(), ax + 5, ay + 4, 20);

        g.setColor(-3092272);
        g.fillRect(start - 2, startx - 7, 4, 7);
        g.setColor(0xFF000000);
        g.strokeRect(start - 2, startx - 7, 4, 7);
    }

    public void drawCallout(RoadFeature road, Graphics g) {
        // A null road clears the cached bounds and draws nothing.
        if (road == null) {
            this.boundsCache[0] = -1;
            this.boundsCache[1] = -1;
            this.boundsCache[2] = -1;
            this.boundsCache[3] = -1;
            return;
        }
        int sx = road.getIndices()[0];
        int sy = road.getIndices()[1];

        String label = road.getCategory() == 0 ? CancelableMapTask
                .getString(1017) : CancelableMapTask
                .getString(1018);
        String city = CancelableMapTask.getString(1019)
                + " ";

        // bt is the y of the bubble's tip. Category 1 places it half the height of icon 243 above
        // the point; other categories place it the full height of icon 314 above.
        int bt = road.getCategory() == 1 ? sy
                - (this.loadIcon(243)).getHeight() / 2 : sy
                - (this.loadIcon(314)).getHeight();

        Display2 ei = this.loadIcon(315);
        int eh = ei.getHeight();
        int ew = ei.getWidth();

        TextRenderer font = this.uiContext.getFont(2);

        TextRenderer small = this.uiContext.getFont(1);

        // The bubble width is the wider of the title line (width + 4) and the second line. The
        // second line is city text, icon, 3-pixel gap and label text, plus 4.
        int aw = font.stringWidth(road.getLabel()) + 4;
        int aw1 = small.stringWidth(city) + ew + 3
                + small.stringWidth(label) + 4;
        if (aw < aw1) {
            aw = aw1;
        }
        String l = road.getLabel();
        // The bubble is centred on sx, so its width may not exceed 2*sx - 20, which keeps its left
        // edge at least 10 pixels in from x = 0.
        int limit = (sx << 1) - 20;

        // shorten the title at a word boundary when the bubble gets too wide
        if (aw > limit) {
            int last = 0;
            // Advances past each space while the prefix before it still fits. On the first prefix
            // that does not fit, or when no space is left, it cuts after the last fitting space
            // and appends "...". For example, "North Main Street" with limit 80 gives "North Main
            // ...". A first word too wide gives only "...".
            while (last != -1) {
                int si = road.getLabel().indexOf(' ', last);
                if (si != -1
                        && font.stringWidth(road.getLabel().substring(0,
                                si)) <= limit) {
                    last = si + 1;
                } else {
                    l = road.getLabel().substring(0, last) + "...";
                    aw = font.stringWidth(l) + 6;
                    if (aw < aw1) {
                        aw = aw1;
                    }
                    break;
                }
            }
        }

        // The icon row is at least as tall as the title font's descent.
        int ae = (ei == null ? 0 : ei.getHeight());
        final int descent = (font.getDescent());
        if (ae <= font.getDescent()) {
            ae = font.getDescent();
        }

        int bl = sx - aw / 2;

        int th = (descent + 2) * 1;
        // The top is placed so the bubble bottom, tt + bh, sits 8 pixels above the tip. For
        // example, descent 4, ae 16 and bt 300 give tt 264, bh 28 and a bottom at 292.
        int tt = bt - 8 - th - ae - 6;

        g.setColor(-11513776);
        int bh = th + ae + 6;
        // Shadow pass: the bubble and pointer are drawn 3 pixels right and down before the face.
        g.fillRect(bl, tt + 3, aw + 6, bh);

        g.fillTriangle(sx + 3, bt, sx + 9, tt + bh, sx + 28, tt + bh);
        g.setColor(-1);
        g.fillRect(bl - 3, tt, aw + 6, bh);
        g.setColor(-14671840);
        g.strokeRect(bl - 3, tt, aw + 6, bh);

        g.setColor(-1);
        // The pointer runs from the tip (sx, bt) to the bubble's bottom edge between sx+6 and
        // sx+16, outlined on both sides.
        g.fillTriangle(sx, bt, sx + 6, tt + bh, sx + 16, tt + bh);
        g.setColor(-14671840);
        g.drawLine(sx, bt, sx + 16, tt + bh);
        g.drawLine(sx, bt, sx + 6, tt + bh);

        g.setColor(0xFF000000);
        g.setFont(font);
        // The title is centred on the bubble, 2 pixels below its top.
        this.drawText(g, l, aw / 2 + bl, tt + 2, 17);

        // Centres the narrower second line inside the bubble width; et is its top.
        int tl = aw / 2 - aw1 / 2 + 2 + bl;
        int et = descent + 6 + tt;

        g.setFont(small);

        g.setColor(0xFF000000);
        // The shift binds looser than the minus, so this is (ae - descent) / 2, which centres the
        // small text in the icon row; the icon offset below follows the same pattern.
        int eb = ae - small.getDescent() >> 1;
        drawText(g, city, tl, et + eb, 20);
        tl += small.stringWidth(city);

        drawIcon(g, ei, tl, (ae - eh >> 1) + et, 20);
        g.setColor(-1);
        // The identifier is drawn over the icon, centred on its width, in colour -1.
        drawText(g, road.getIdentifier() + "", ew / 2 + tl, et + eb, 17);
        g.setColor(0xFF000000);
        drawText(g, label, tl + (ew + 3), et + eb, 20);

    }
}
