/*
 * Builds and paints a route summary panel that sits inside a parent container. The constructor
 * resolves localized strings and builds a destination line from the stop's city, address and code,
 * falling back to formatted coordinates. It ellipsizes that line for two widths and fixes the
 * panel height from the background image. When the value read from ScreenHelper.isLandscape in
 * paint differs from the cached one, paint re-ellipsizes the lines and has the parent's layout
 * manager lay out again. A cached value of 0 gives three rows plus the side icon; any other value
 * gives one row, with the label right-aligned when it fits.
 */
package com.fenvovel.ui.uilite.android.nav;

import android.content.Context;

import com.fenvovel.browsercore.framework.TextPageLoader;
import com.fenvovel.framework.res.ResourceStore;
import com.fenvovel.framework.stops.Stop;
import com.fenvovel.framework.ui.Display2;
import com.fenvovel.framework.ui.Graphics;
import com.fenvovel.framework.ui.InputEvent;
import com.fenvovel.framework.ui.TextRenderer;
import com.fenvovel.framework.uilite.Model;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.framework.uilite.android.ScreenHelper;
import com.fenvovel.res.LocaleFormatter;
import com.fenvovel.ui.uilite.KeyCodes;
import com.fenvovel.ui.uilite.ThemeColors;

/**
 * Draws a route summary: title, destination and route label.
 */
public final class NavRouteInfoPanel extends NavBaseView {
    /**
     * Vertical padding above and below the background image; the panel height is the image height
     * plus twice this.
     */
    static private int MARGIN = 8;
    /**
     * Horizontal offset of every text row from the background image's left edge.
     */
    static private int TEXT_INSET = 10;
    /**
     * Space kept between the right-aligned name and the image's right edge; it also counts in the
     * fit test in paint.
     */
    static private int ITEM_GAP = 5;
    private Display2 leftIcon;
    private Display2 rightIcon;
    private TextRenderer paint;
    /**
     * Pixel width of name, measured once with paint and reused for the fit test and the right
     * alignment.
     */
    private int nameWidth;
    private String labelText;
    private String titleText;
    private String name;
    private String firstLine;
    private String secondLine;
    private String fullText;
    private int routeIndex;
    /**
     * Last value read from ScreenHelper.isLandscape; the constructor overwrites the 0, and paint
     * compares the current value against it to choose the layout and detect a change.
     */
    private int cachedFontSize = 0;
    private ResourceStore resources;

    public NavRouteInfoPanel(int id, int index, Stop origin, Stop dest,
            String label, Context context, Toolkit toolkit,
            ResourceStore resources) {
        super(id, context, toolkit);

        routeIndex = index;
        this.resources = resources;
        paint = toolkit.createRenderer(5);

        leftIcon = toolkit.createDisplay(KeyCodes.routePanelBackground, 0, toolkit.getResources());
        rightIcon = toolkit
                .createDisplay(KeyCodes.routePanelIcon, 0, toolkit.getResources());
        cachedFontSize = ScreenHelper.getInstance().isLandscape();
        titleText = resources.getString(1061) + ": "
                + resources.getString(2015);

        // Falls back to the literal "To" when the resource is missing or blank, so the prefix is
        // never empty.
        String to = resources.getString(5079);
        if (to == null || to.trim().length() == 0) {
            to = "To";
        }
        fullText = to + ": ";

        // City is added with a trailing ", ". Address and code are added together only when both
        // are present, and code alone only when there is no address; an address without a code is
        // dropped. For example, city "A", address "B", code "C" gives "A, B, C".
        String _dest = "";
        if (dest.getCity() != null && dest.getCity().length() > 0) {
            _dest = dest.getCity() + ", ";
        }
        if (dest.getAddress() != null && dest.getAddress().length() > 0
                && dest.getCode() != null && dest.getCode().length() > 0) {
            _dest += dest.getAddress() + ", " + dest.getCode();
        } else if ((dest.getAddress() == null || dest.getAddress().length() == 0)
                && dest.getCode() != null && dest.getCode().length() > 0) {
            _dest += dest.getCode();
        }
        // Coordinates are used only when city, address and code are all empty, e.g. 3741234
        // becomes "37.41234" and -1223456 becomes "-12.23456".
        if (_dest.length() == 0) {
            // coordinates are stored with five implied decimal places
            String lat = LocaleFormatter.formatCoordinate(dest.getLatitude());
            String lng = LocaleFormatter.formatCoordinate(dest.getLongitude());

            // Only reached when neither a city nor a code was added; each coordinate is prefixed
            // by its own resource string.
            _dest = this.resources.getString(2025) + " "
                    + lat + ","
                    + this.resources.getString(2026)
                    + " " + lng;
        }
        fullText += _dest;

        // Fitted to the image width minus 12 px; used by the single-row layout.
        firstLine = TextPageLoader.ellipsize(fullText, leftIcon.getWidth() - 12,
                paint, false);

        // Narrower by the right icon's width because the three-row layout also draws rightIcon.
        secondLine = TextPageLoader.ellipsize(fullText, leftIcon.getWidth() - 12
                - rightIcon.getWidth(), paint, false);

        labelText = resources.getString(5041)
                + ": " + label;
        // The raw label, without the prefix, is shown in the single-row layout.
        name = label;
        nameWidth = paint.stringWidth(name);

        // For example, a 60 px high image gives a height of 60 + 2 * 8 = 76.
        setHeight(leftIcon.getHeight() + MARGIN * 2);
    }

    @Override
    public final void paint(Graphics g) {

        // Renderer and color are saved here and restored at the end, so the caller's Graphics
        // state is unchanged after painting.
        TextRenderer previous = g.getTextRenderer();
        int previousColor = g.getColor();

        g.setColor(ThemeColors.highlightColor);
        g.fillRect(0, 0, getWidth(), getHeight());

        int tmp = ScreenHelper.getInstance().isLandscape();
        // On a change, the height is reset, both lines are re-ellipsized and the parent lays out
        // its children again; this needs getParent() to be non-null.
        if (cachedFontSize != tmp) {
            setHeight(leftIcon.getHeight() + MARGIN * 2);
            setPreferredHeight(leftIcon.getHeight() + MARGIN * 2);
            firstLine = TextPageLoader.ellipsize(fullText,
                    leftIcon.getWidth() - 12,
                    paint, false);

            secondLine = TextPageLoader.ellipsize(fullText,
                    leftIcon.getWidth() - 12 - rightIcon.getWidth(),
                    paint, false);
            getParent().getLayoutManager().layoutChildren(getParent());
            cachedFontSize = tmp;

        }
        // Despite its name, this is the horizontal offset that centers the image. For example, a
        // width of 320 and a 300 px image give 10. The next line centers it vertically: 76 and 60
        // give 8.
        int leftiTop = (getWidth() - leftIcon.getWidth()) / 2;
        int lefttop = (getHeight() - leftIcon.getHeight()) / 2;
        g.drawImage(leftIcon, leftiTop, lefttop, 20);
        g.setColor(0xff000000);
        g.setFont(paint);

        if (0 == cachedFontSize) {
            g.drawImage(rightIcon, leftIcon.getWidth() + leftiTop
                    - 5, (leftIcon.getHeight() - rightIcon.getHeight()) / 2
                    + lefttop, 24);
            // Rows sit at 1/6, 1/2 and 5/6 of the image height; a 60 px image gives 10, 30 and 50
            // below lefttop.
            g.drawString(titleText, TEXT_INSET + leftiTop, lefttop
                    + leftIcon.getHeight() / 6, 6);
            g.drawString(secondLine, TEXT_INSET + leftiTop, lefttop
                    + leftIcon.getHeight() / 2, 6);
            g.drawString(labelText, TEXT_INSET + leftiTop, lefttop
                    + leftIcon.getHeight() * 5 / 6, 6);
        } else {
            g.drawString(firstLine, TEXT_INSET + leftiTop, lefttop
                    + leftIcon.getHeight() / 2, 6);
            // The width of "AAAA" acts as minimum spacing. For example, a first line of 150,
            // "AAAA" of 40, a name of 60 and a gap of 5 total 255, which is under 300, so the name
            // is drawn.
            if (paint.stringWidth(firstLine) + paint.stringWidth("AAAA")
                    + nameWidth + ITEM_GAP < leftIcon.getWidth()) {
                g.drawString(name, leftiTop + leftIcon.getWidth() - nameWidth
                        - ITEM_GAP, lefttop + leftIcon.getHeight() / 2,
                        6);
            }
        }

        g.setColor(previousColor);
        g.setFont(previous);
    }

    @Override
    public final boolean handleEvent(InputEvent evt) {
        // Only type 2 events with count -2 and a Model handler are handled here; all others go to
        // the superclass.
        if (evt.getType() == 2
                && evt.getCount() == -2 && evt.getHandler() != null && evt.getHandler() instanceof Model) {
            Model m = (Model) evt.getHandler();
            // Needs both a listener and resourceLoader. It builds a new event carrying routeIndex
            // and the same handler, hands it to the listener and consumes the original.
            if (m.getListener() != null && resourceLoader != null) {
                InputEvent e = resourceLoader.createEvent(
                        1, routeIndex, 0,
                        evt.getHandler());
                m.getListener().accept(e);
                return true;
            }
        }
        return super.handleEvent(evt);
    }

}
