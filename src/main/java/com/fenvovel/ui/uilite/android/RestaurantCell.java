package com.fenvovel.ui.uilite.android;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import com.fenvovel.browsercore.framework.TextPageLoader;
import com.fenvovel.framework.ui.Graphics;
import com.fenvovel.framework.ui.Display2;
import com.fenvovel.framework.ui.TextRenderer;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.serverproxy.ServerProxyRegistry;
import com.fenvovel.ui.uilite.ExtendedItem;
import com.fenvovel.ui.uilite.text.RichText;

import org.json.me.JSONObject;

import java.util.Vector;

public final class RestaurantCell extends TextMenuItem implements ExtendedItem {
    private TextRenderer detailFont;
    private TextRenderer titleFont;
    private Display2 starFull;
    private Display2 starEmpty;
    private Display2 starHalf;
    private String address;
    private String price;
    private String distance;
    private String name;
    /**
     * Zero after bindJson when the JSON has no rating, which gives five empty stars.
     */
    private int rating;

    private boolean hasMenu;
    private boolean hasCoupon;
    /**
     * Default true; setChecked changes it, and bindJson sets it back to true.
     */
    private boolean showStars = true;
    /**
     * Detail colour used when the two detail colours are equal.
     */
    private static int accentColor = 0xFF3B3B3B;
    /**
     * Vertical gap unit: two of them below the title, three before the price or star line.
     */
    private static int linePadding = 2;

    private int normalTextColor;
    private int selectedTextColor;
    private int normalDetailColor;
    private int selectedDetailColor;

    @Override
    public final void scrollIntoView() {
        // Asks the primary view to bring its visible rectangle on screen; nothing happens before
        // innerView exists.
        if (innerView != null) {
            Rect r = new Rect();
            View childView = innerView.getPrimaryView();
            childView.getGlobalVisibleRect(r);
            childView.requestRectangleOnScreen(r, true);
        }
    }

    public RestaurantCell(int id, Context context, Toolkit toolkit,
            Display2 normal, Display2 focus) {
        super(id, "", context, toolkit, normal, focus);
        setPadding(8, 13, 2, 2);
        // The three star images are loaded once here and reused by every drawStars call.
        this.starFull = toolkit.createDisplay(306, 0,
                toolkit.getResources());
        this.starEmpty = toolkit.createDisplay(305, 0,
                toolkit.getResources());
        this.starHalf = toolkit.createDisplay(307, 0,
                toolkit.getResources());
        this.titleFont = toolkit.createRenderer(8);
        this.detailFont = toolkit.createRenderer(1);
    }

    /**
     * Despite its name this only chooses between stars and price; false always shows the price
     * line.
     */
    public final void setChecked(boolean selected) {
        showStars = selected;
    }

    @Override
    public final void paintNode(Graphics g, boolean flag, boolean state, int i) {

        // The background image comes from getIcon, and paintIcon draws it when there is none.
        Display2 icon = getIcon(state);
        if (icon != null) {
            g.drawImage(icon, 0, 0, 20);
        } else {
            this.paintIcon(g, state);
        }
        TextRenderer renderer = g.getTextRenderer();
        int color = g.getColor();

        String rightSideText = this.distance;
        // Text width left of the distance, e.g. width 300, paddings 10 and 10 and a distance 40 px
        // wide give 240.
        int restaurantTextAvail = getWidth() - paddingLeft - paddingRight
                - (rightSideText != null ? detailFont.stringWidth(rightSideText)
                        : 0);

        // Each of name, address and price must wrap to one entry, since the entries at indices 0,
        // 1 and 2 are read below.
        Vector lines = TextPageLoader.wrapText(this.name + "\n" + this.address
                + "\n" + this.price, -1, this.detailFont, this.titleFont);

        // equal colours mean none was set: white when selected, black otherwise
        if (selectedTextColor == normalTextColor) {
            selectedTextColor = -1;
            normalTextColor = 0xFF000000;
        }

        // draw restaurant title.
        g.setColor(state ? selectedTextColor : normalTextColor);
        // The title is drawn at the top-left padding in the title font.
        RichText richTextItem = (RichText) lines.elementAt(0);
        richTextItem.drawText(g, paddingLeft, paddingTop, titleFont, titleFont, restaurantTextAvail,
                this.resourceLoader);

        // The distance is drawn in the detail font, right-aligned against the right padding on the
        // title's baseline row.
        g.setFont(this.detailFont);

        // draw distance.
        g.drawString(rightSideText, getWidth() - detailFont.stringWidth(rightSideText)
                - paddingRight, paddingTop, 20);

        // The same rule as for the title colours, but the unselected fallback is accentColor.
        if (selectedDetailColor == normalDetailColor) {
            selectedDetailColor = -1;
            normalDetailColor = RestaurantCell.accentColor;
        }

        // draw address.
        g.setColor(state ? selectedDetailColor : normalDetailColor);

        RichText richTextItem2 = (RichText) lines.elementAt(1);
        // The address y is the title height plus two gaps, e.g. title height 20 gives 24.
        richTextItem2.drawText(g, paddingLeft, (linePadding << 1) + titleFont.getHeight(), detailFont, detailFont, restaurantTextAvail,
                this.resourceLoader);

        // draw the price, or the stars when stars are shown and there is no price
        if (!showStars || (price != null && !"".equals(price.trim()))) {

            // The price y is the title plus detail heights plus three gaps, e.g. 20 + 16 + 6 = 42;
            // the stars use the same y.
            RichText richTextItem3 = (RichText) lines.elementAt(2);
            richTextItem3.drawText(g, paddingLeft, titleFont.getHeight()
                + detailFont.getHeight() + 3 * linePadding, detailFont, detailFont, restaurantTextAvail,
                this.resourceLoader);
        } else {
            drawStars(g, titleFont.getHeight() + detailFont.getHeight() + 3 * linePadding);
        }
        // draw the menu icon
        int x = 0;
        // x remembers the menu icon's left edge so the coupon icon can sit left of it. Both icons
        // share the y of the title plus detail heights plus two gaps.
        if (hasMenu) {
            Display2 iconMenu = resourceLoader.createDisplay(
                    10709, 0, resourceLoader.getResources());
            x = getWidth() - paddingRight - iconMenu.getWidth();
            g.drawImage(iconMenu, x, titleFont.getHeight() + detailFont.getHeight() + (linePadding << 1), 20);
        }
        // draw the coupons icon, left of the menu icon if there is one
        if (hasCoupon) {
            Display2 iconCoupon = resourceLoader.createDisplay(
                    10708, 0, resourceLoader.getResources());
            // A non-zero x means the menu icon was drawn, e.g. width 300, right padding 10 and a
            // 24 px menu icon give x 266. A 24 px coupon then lands at 266 - 26 = 240.
            if (x != 0) {
                x = x - (iconCoupon.getWidth() + linePadding);
            } else {
                x = getWidth() - paddingRight - iconCoupon.getWidth();
            }
            g.drawImage(iconCoupon, x, titleFont.getHeight() + detailFont.getHeight() + (linePadding << 1), 20);
        }

        // The caller's font and colour are put back so later painting is unaffected.
        g.setFont(renderer);
        g.setColor(color);
    }

    public final void bindJson(JSONObject json) {
        // A null object leaves every previous value in place.
        if (json != null) {
            // Reset first so a reused cell does not keep the rating or icons of its last binding.
            this.rating = 0;
            this.hasCoupon = false;
            this.hasMenu = false;
            this.showStars = true;
            this.name = json.optString("name");
            setText(name);
            JSONObject stop = json.optJSONObject("stop");

            // address line: "<firstLine>,<city>,<state>"
            String line1 = "";
            if (stop != null) {
                line1 += stop.optString("firstLine");
                if (!line1.equals("")) {
                    line1 += ",";
                }
                String city = stop.optString("city");
                String state = stop.optString("state");
                if (city != null) {
                    line1 += city;
                    if (!city.equals("") && state != null && !state.equals("")) {
                        line1 += ",";
                    }
                }
                if (state != null) {
                    line1 += state;
                }
            }
            this.address = line1;

            this.distance = json.optString("distance");

            // popularity text, built but not shown
            String line2 = "";
            line2 += json.optString("popularity") + " pt";

            // rating
            this.rating = json.optInt("rating");
            this.price = json.optString("price");

            if (json.has("menu")) {
                // The menu icon needs both a "menu" key and settings flag 32 equal to 0; the
                // coupon check below uses flag 31 the same way.
                if (ServerProxyRegistry.getInstance().getSettings().getFlag(32) == 0) {
                    this.hasMenu = true;
                }
            }
            if (json.has("coupon")) {
                if (ServerProxyRegistry.getInstance().getSettings().getFlag(31) == 0) {
                    this.hasCoupon = true;
                }
            }

        }
    }

    @Override
    public final Display2 getIcon(boolean selected) {
        // A preferred height other than -1 is used as an image id. When there is none, or no image
        // is made from it, the state icon is used.
        Display2 ret = null;
        if (getPreferredHeight(selected) != -1) {
            ret = resourceLoader.createDisplay(getPreferredHeight(selected),
                    0, resourceLoader.getResources());
        }
        if (ret == null) {
            return getIconForState(selected);
        } else {
            return ret;
        }
    }

    // rating is in tenths: every full 10 is a full star, a remainder above 5
    // is a full star, any other remainder a half star
    private void drawStars(Graphics g, int lineOffset) {
        // Each star advances x by the full-star width. E.g. rating 37 gives 3 full, then a full
        // one for remainder 7, then 1 empty. Rating 32 gives 3 full, a half and 1 empty. Ratings
        // of 50 or more give 5 full.
        int starSize = starFull.getWidth();
        int xOffset = paddingLeft;

        int fillStarCount = this.rating / 10;
        int remaining = this.rating - fillStarCount * 10;
        boolean hasHalf = remaining > 0;
        for (int i = 0; i < 5; i++) {
            Display2 starIcon = null;
            if (fillStarCount > 0) {
                starIcon = starFull;
                fillStarCount--;
            } else if (hasHalf) {
                starIcon = remaining > 5 ? starFull : starHalf;
                hasHalf = false;
            } else {
                starIcon = starEmpty;
            }

            g.drawImage(starIcon, xOffset, lineOffset, 20);
            xOffset += starSize;
        }
    }

}
