/*
 * Navigation screen that pairs a RoadInfoView panel with a map viewport obtained from the toolkit,
 * bound to the given MapView and an EmptyNavView. startNavigation forwards route data to the panel
 * and repaints it, handleEvent broadcasts type 52 events to the panel and the viewport, and
 * refresh hands the viewport to the MapView. revalidate releases the children and clears both map
 * references.
 */
package com.fenvovel.ui.uilite.android.nav;

import android.content.Context;

import com.fenvovel.framework.res.ResourceStore;
import com.fenvovel.framework.res.StringResource;
import com.fenvovel.framework.traffic.TrafficStatus;
import com.fenvovel.framework.ui.Display2;
import com.fenvovel.framework.ui.InputEvent;
import com.fenvovel.framework.ui.MapView;
import com.fenvovel.framework.ui.Viewport;
import com.fenvovel.framework.uilite.Component;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.framework.uilite.android.ComponentContainer;
import com.fenvovel.module.AppSettings;
import com.fenvovel.ui.uilite.UiFactory;
import com.fenvovel.ui.uilite.nav.NavigationScreen;

public final class NavMapContainer extends ComponentContainer implements NavigationScreen {

    private MapView mapHost;

    private Viewport mapWidget;

    private RoadInfoView mapPanel;

    private EmptyNavView emptyView;

    public NavMapContainer(int id, int colorID, MapView mapHost, StringResource mr,
            Context context, Toolkit tool, ResourceStore store) {
        super(id, context, tool);

        AppSettings.getInstance();
        this.mapHost = mapHost;

        mapPanel = new RoadInfoView(0, colorID, mr, context, tool, store);

        emptyView = new EmptyNavView(0, context, tool);

        // The toolkit is cast to UiFactory to build the viewport, which is then given an X of
        // Integer.MAX_VALUE.
        mapWidget = ((UiFactory) tool).createViewport(-1, mapHost,
                emptyView);

        ((Component) mapWidget).setX(0x7fffffff);
        emptyView.setViewEnabled(false);
        mapPanel.setViewEnabled(false);
        setBorderStyle(mapPanel);
        setBorderStyle((Component) mapWidget);
        // refresh needs mapPanel, emptyView, mapWidget and mapHost, so it runs last.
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
        if (mapPanel != null) {
            Display2 arrowIcon = null;
            if (iconID != -1) {
                // The turn arrow's range values are built with 2, where the info panel's speed
                // icon uses 1; iconID -1 passes a null arrow.
                int[] idArray = ((UiFactory) resourceLoader).createRangeValues(iconID, 2);
                arrowIcon = resourceLoader.createDisplay(idArray[0], idArray[1], resourceLoader
                        .getResources());
            }

            mapPanel.setData(fullSignText, secondarySignText, arrivaTime, totalDistance,
                    traveledTime, segmentProgress, routeInterval, arrowIcon, isSpeedLimitValid,
                    isSpeedValid, trafficStatus, speakLater);
            mapPanel.invalidateAll();
        }

        // When emptyView's id differs from the viewport's id, refresh runs again, passing the
        // viewport id to emptyView.setMargin and re-attaching the viewport to mapHost.
        if (emptyView.getId() != ((Component) mapWidget).getId()) {
            refresh();
        }
    }

    @Override
    public final boolean handleEvent(InputEvent event) {
        boolean eventConsumed = false;
        switch (event.getType()) {
        // Type 52 reaches both the panel and the viewport and is reported as consumed whatever
        // they return.
        case 52:
            if (mapPanel != null) {
                mapPanel.handleEvent(event);
            }
            if (mapWidget != null) {
                ((Component) mapWidget).handleEvent(event);
            }
            eventConsumed = true;
            break;
        default:
            eventConsumed = super.handleEvent(event);
        }

        return eventConsumed;
    }

    /**
     * Afterwards emptyView, mapWidget and mapHost are null, so startNavigation and refresh, which
     * dereference them without checks, must not run.
     */
    @Override
    public final void revalidate() {
        super.revalidate();
        if (emptyView != null) {
            emptyView.revalidate();
            emptyView = null;
        }
        if (mapPanel != null) {
            mapPanel.revalidate();
            mapPanel = null;
        }
        mapHost = null;
        mapWidget = null;
    }

    @Override
    public final void refresh() {
        Display2 img = resourceLoader.createDisplay(10800, 0,
                resourceLoader.getResources());

        // The panel images are replaced only when it has none or its size differs from image
        // 10800, so repeated refreshes with an unchanged image skip setImages.
        if ((mapPanel.getImage(true) == null)
                || (mapPanel.getImage(true).getWidth() != img.getWidth())
                || (mapPanel.getImage(true).getHeight() != img.getHeight())) {
            mapPanel.setImages(img, img);
        }
        mapPanel.setHeight(0x7fffffff);
        emptyView.setMargin(((Component) mapWidget).getId());
        mapHost.setViewport(mapWidget);
    }
}
