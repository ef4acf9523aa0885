/*
 * Shows one DurationLabel per route choice as a row of buttons, or as a column in landscape, and
 * marks the label at selectedIndex as selected. The constructor creates and lays out the labels;
 * draw lays them out again whenever the landscape flag or the view width has changed since the
 * last layout, then draws each one. A hit on an unselected label moves the selection there and,
 * when both selectionListener and selectionEvent are set, passes the event with the new index as
 * its count.
 */
package com.fenvovel.map.decoration;

import com.fenvovel.framework.route.RouteResult;
import com.fenvovel.framework.ui.EventFilter;
import com.fenvovel.framework.ui.InputEvent;
import com.fenvovel.framework.uilite.android.ScreenHelper;
import com.fenvovel.sdk.api.map.MapEngine;
import com.fenvovel.sdk.framework.map.CanvasPainter;
import com.fenvovel.sdk.framework.map.Viewport;
import com.fenvovel.sdk.framework.map.decoration.AbstractDecoration;
import com.fenvovel.sdk.framework.map.decoration.PositionedDecoration;
import com.fenvovel.ui.uilite.DimensionValues;
import com.fenvovel.ui.uilite.KeyCodes;

public final class RouteSelectorDecoration extends AbstractDecoration
        implements PositionedDecoration {
    private int selectedIndex = 0;

    private RouteResult[] routes;
    private DurationLabel[] items;

    private int orientation;
    private int lastScreenSize;
    public EventFilter selectionListener;
    public InputEvent selectionEvent;

    /**
     * descriptions and totalTimes need at least routeChoices.length entries. A null routeChoices
     * leaves items null, so nothing is drawn or hit. i marks the label that starts selected.
     */
    public RouteSelectorDecoration(MapEngine engine, RouteResult[] routeChoices, int i,
                                   String[] descriptions, int[] totalTimes) {
        super(engine);
        routes = routeChoices;
        selectedIndex = i;

        if(routeChoices!=null){
            items = new DurationLabel[routeChoices.length];
            for (int n1 = 0; n1 < routeChoices.length; n1++) {
                // Each route owns a normal/pressed image pair, hence the step of two.
                int imageKey = KeyCodes.ROUTE_BUTTON_PAIR + (n1 << 1);
                // More than two routes use a different image range, and a lone route overrides
                // both with its own single image.
                if(routeChoices.length>2){
                    imageKey = KeyCodes.ROUTE_BUTTON_MANY + (n1 << 1);
                }
                if(n1==0 && routeChoices.length==1){
                    imageKey = KeyCodes.ROUTE_BUTTON_SINGLE;
                }
                items[n1] = new DurationLabel(2, imageKey, 20, engine, 0, 0);
                items[n1].setText(descriptions[n1]);
                items[n1].setSeconds(totalTimes[n1]);
            }
            layoutItems();
        }
    }

    private void layoutItems() {
        if (items != null) {
            orientation = ScreenHelper.getInstance().isLandscape();

            // The free width is split equally into n + 1 gaps, sized from the first label's image:
            // a 480-wide view with three 120-wide images gives (480 - 360) / 4 = 30, so the labels
            // start at x 30, 180 and 330.
            int margin = (map.getMapListener().getViewWidth() - items[0].getImageWidth()
                    * items.length) / (items.length + 1);
            // The vertical gap reserves one extra image height, so a 400-high view with three
            // 80-high images gives (400 - 320) / 4 = 20.
            int margin2 = (map.getMapListener().getViewHeight() - items[0].getImageHeight()
                    * (items.length + 1)) / (items.length + 1);

            offsetX = margin;
            offsetY = DimensionValues.gap;

            if (orientation == 1) {
                offsetX = DimensionValues.gap;
                offsetY = margin2;
            }

            // Stores the width used here so draw can detect a resize.
            this.lastScreenSize = map.getMapListener().getViewWidth();

            for (int n = 0; n < items.length; n++) {
                items[n].setOffset(offsetX, offsetY);
                if (orientation == 0) {
                    offsetX += items[n].getImageWidth() + margin;
                } else {
                    offsetY += items[n].getImageHeight() + margin2;
                }
                // An index outside the array leaves every label unselected.
                if (n == selectedIndex) {
                    items[n].setSelected(true);
                } else {
                    items[n].setSelected(false);
                }
            }
        }
    }

    @Override
    public final void draw(CanvasPainter canvas, Viewport viewport) {
        if (routes == null) {
            return;
        }

        if (routes != null) {
            if (this.orientation != ScreenHelper.getInstance().isLandscape()
                    ||this.lastScreenSize != map.getMapListener().getViewWidth()) {
                this.orientation = ScreenHelper.getInstance().isLandscape();
                this.lastScreenSize = map.getMapListener().getViewWidth();

                layoutItems();
            }

            // Loops up to routes.length; items was built from the same array, so the lengths
            // match.
            for (int n = 0; n < routes.length; n++) {
                items[n].draw(canvas, viewport);
            }
        }
    }

    @Override
    public final boolean hitTest(int x, int y) {
        if (routes != null) {
            for (int i = 0; i < items.length; i++) {
                if (items[i] != null && items[i].hitTest(x, y)) {
                    // A hit on the label that is already selected still returns true but sends no
                    // event.
                    if (i != selectedIndex) {
                        selectedIndex = i;
                        for (int n = 0; n < items.length; n++) {
                            if (items[n] != null) {
                                items[n].setSelected(n == i);
                            }
                        }

                        if (selectionListener != null && selectionEvent != null) {
                            selectionEvent.setCount(new Integer(i));
                            selectionListener.accept(selectionEvent);
                        }
                    }
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public final void setOrigin(int x, int y) {
        // Only the selection side effect of hitTest is wanted here; its result is dropped.
        hitTest(x, y);
    }

    @Override
    public final int getWidth() {
        return 0;
    }

    @Override
    public final void setSize(int x, int y) {
    }

    @Override
    public final int getHeight() {
        return 0;
    }

    @Override
    public final void setMargin(int x, int y) {
    }

    @Override
    public final int getLength() {
        return 0;
    }

}
