/*
 * Navigation screen holding two child panels, a TripSummaryView and a NavInfoPanel, that fans
 * route updates out to them. startNavigation splits its long argument list between the panels and
 * repaints each, handleEvent broadcasts type 52 events to both, and refresh sizes them from the
 * screen and a fixed image. revalidate releases both panels, after which updates skip them.
 */
package com.fenvovel.ui.uilite.android.nav;

import android.content.Context;

import com.fenvovel.framework.res.StringResource;
import com.fenvovel.framework.traffic.TrafficStatus;
import com.fenvovel.framework.ui.Display2;
import com.fenvovel.framework.ui.InputEvent;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.framework.uilite.android.ComponentContainer;
import com.fenvovel.module.AppSettings;
import com.fenvovel.ui.uilite.ScreenHolder;
import com.fenvovel.ui.uilite.UiFactory;
import com.fenvovel.ui.uilite.nav.NavigationScreen;

public final class NavContainerView extends ComponentContainer implements NavigationScreen {

    private TripSummaryView summaryPanel;

    private NavInfoPanel infoPanel;

    /**
     * Both panels are created before refresh runs, because refresh dereferences them without a
     * null check.
     */
    public NavContainerView(int id, StringResource mr, Context context, Toolkit tool) {
        super(id, context, tool);
        AppSettings.getInstance();
        summaryPanel = new TripSummaryView(0, mr, context, tool);
        infoPanel = new NavInfoPanel(0, mr, context, tool);
        setBorderStyle(summaryPanel);
        setBorderStyle(infoPanel);
        refresh();
    }

    @Override
    public final void startNavigation(String fullSignText, String primarySignText,
            String secondarySignText, int arrivaTime, String totalDistance, String traveledTime,
            int totalTime, int segmentProgress, int routeInterval, int firstValue,
            int secondaryValue, int thirdValue, int[] fourthValue, int[] fifthValue,
            Display2 resIcon, int iconID, boolean isSpeedLimitValid, boolean isSpeedValid,
            boolean isLandscape, TrafficStatus trafficStatus, String userName, String message,
            boolean speakLater) {
        if (resourceLoader == null) {
            return;
        }
        if (summaryPanel != null) {
            summaryPanel.setData(fullSignText, userName, message, arrivaTime);
            summaryPanel.invalidateAll();
        }
        if (infoPanel != null) {
            Display2 speedIcon = null;
            if (iconID != -1) {
                // createRangeValues turns iconID into values whose first two are passed to
                // createDisplay to build the speed icon; iconID -1 means no icon, and the info
                // panel then receives null.
                int[] idArray = ((UiFactory) resourceLoader).createRangeValues(iconID, 1);
                speedIcon = resourceLoader.createDisplay(idArray[0], idArray[1], resourceLoader
                        .getResources());
            }
            // Argument positions differ between the two interfaces: for example routeInterval
            // arrives as the panel's currentSpeed and firstValue as its speedLimit.
            infoPanel.updateSpeedInfo(secondarySignText, arrivaTime, totalDistance, traveledTime,
                    segmentProgress, routeInterval, speedIcon, resIcon, isSpeedLimitValid,
                    isSpeedValid, firstValue, secondaryValue, thirdValue, fourthValue, fifthValue);
            infoPanel.invalidateAll();
        }
    }

    @Override
    public final boolean handleEvent(InputEvent event) {
        boolean eventConsumed = false;
        switch (event.getType()) {
        // Type 52 goes to both panels and counts as consumed whatever they return; every other
        // type takes the container's default handling.
        case 52:
            if (summaryPanel != null) {
                summaryPanel.handleEvent(event);
            }
            if (infoPanel != null) {
                infoPanel.handleEvent(event);
            }
            eventConsumed = true;
            break;
        default:
            eventConsumed = super.handleEvent(event);
        }

        return eventConsumed;
    }

    /**
     * Each panel is revalidated and then dropped; afterwards startNavigation and handleEvent skip
     * them, but refresh must not run because it uses them unguarded.
     */
    @Override
    public final void revalidate() {
        super.revalidate();

        if (summaryPanel != null) {
            summaryPanel.revalidate();
            summaryPanel = null;
        }

        if (infoPanel != null) {
            infoPanel.revalidate();
            infoPanel = null;
        }
    }

    @Override
    public final void refresh() {
        Display2 img = resourceLoader.createDisplay(10801, 0, resourceLoader
                .getResources());

        summaryPanel.setImages(img, img);

        // The info panel takes the full screen height, and its X is the screen width minus the
        // image height and the margin: width 800, image height 60 and margin 10 give 730.
        infoPanel.setHeight(ScreenHolder.getScreen().getHeight());
        infoPanel.setX(ScreenHolder.getScreen().getWidth() - img.getHeight()
                - ScreenHolder.getScreen().getMargin());
    }
}
