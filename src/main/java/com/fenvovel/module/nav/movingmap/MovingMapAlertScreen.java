package com.fenvovel.module.nav.movingmap;

import com.fenvovel.app.AppContext;
import com.fenvovel.framework.audio.AudioHost;
import com.fenvovel.framework.ui.InputEvent;
import com.fenvovel.framework.ui.UiComponent;
import com.fenvovel.framework.uilite.Component;
import com.fenvovel.framework.uilite.Container;
import com.fenvovel.framework.uilite.Focusable;
import com.fenvovel.framework.uilite.Model;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.module.map.AbstractMapUiFlow;
import com.fenvovel.module.nav.MapEventData;
import com.fenvovel.serverproxy.ServerProxyRegistry;
import com.fenvovel.ui.uilite.ScreenHolder;
import com.fenvovel.ui.uilite.UiFactory;
import com.fenvovel.ui.uilite.UiWidgetFactory;
import com.fenvovel.ui.uilite.nav.NavScreenFactory;
import com.fenvovel.ui.uilite.nav.NavigationScreen;

/**
 * Screen handler of the moving map, created by MovingMapController.createHandler; its flow state
 * (context) is the MovingMapModel. Each state gets a page (createModel) whose content pane a
 * subclass fills (populate) and whose items are the state's menu (createMenuItems); handleCommand
 * then adapts the page to the state (an alert's content over the map, showScreen). The guidance
 * states (18008, 18017) show their navigation map screen. The route choices (18060) show the map
 * with the routes, their selector and the "go" button drawn on it by a RouteMapController.
 */
public class MovingMapAlertScreen extends AbstractMapUiFlow implements MovingMapListener
{
    /** The map mode MovingMapModel stores when navigation starts (0 in roaming). */
    protected static final Object modeKey = MovingMapKeys.navModeKey;

    /** The route flag handed to the moving map with the destination stop (FlowConstants.toStopKey). */
    protected static final Object flagKey = MovingMapKeys.routeFlagKey;

    /** Set to false by MovingMapModel when a route request failed. */
    protected static final Object routeKey = MovingMapKeys.routeValidKey;

    protected AudioHost audioHost;

    protected UiFactory toolkit;

    protected Toolkit uiFactory;

    /** Builds the navigation map screens. */
    private NavScreenFactory screens;

    private RouteMapController routeMap;

    /** The navigation map screen shown last: each update's guidance goes to its panel. */
    private NavigationScreen navScreen;

    public MovingMapAlertScreen(AudioHost host, Toolkit tk, NavScreenFactory screens)
    {
        super(host, tk);
        this.audioHost = host;
        this.toolkit = uiList;
        this.uiFactory = tk;
        this.screens = screens;
    }

    @Override
    protected Model createView(int state)
    {
        Model page = createModel(state);
        int command = getMenuCommand(state);
        if (command != -1)
        {
            page.getCurrent().setItem(createWidget(command, "", 2, 2), 1);
        }
        if (state == 18008 || state == 18017)
        {
            page.getCurrent().add(createNavScreen(state));
        }
        handleCommand(page, state);
        if (state == 18060)
        {
            // the route choices are drawn on the map (showRouteChoices), so the page shows it
            page.getCurrent().add((Component) AppContext.getInstance().getMapControl());
        }
        showRouteChoices(state, page);
        showGuidance();
        return page;
    }

    /** A cached page is shown again as it is, with the latest guidance. */
    @Override
    protected Model refreshView(int state, Model current)
    {
        showRouteChoices(state, current);
        showGuidance();
        return current;
    }

    /**
     * Hands the latest update's guidance (MovingMapModel's mapEventDataKey) to the navigation map
     * screen: the street that the next turn leads onto, the distance to the turn, its sign and the
     * remaining distance or arrival time.
     */
    private void showGuidance()
    {
        MapEventData data = (MapEventData) context.get(MovingMapKeys.mapEventDataKey);
        if (navScreen != null && data != null)
        {
            navScreen.startNavigation(data.nextStreet, data.currentStreet, data.turnText, data.turnDistance,
                    data.infoText, data.arrivalTimeText, 0, 0, 0, data.speedLimit, data.currentSpeed, 0, null, null,
                    data.sign, data.turnType, !data.showDistance, false, false, data.trafficStatus,
                    data.destinationName, data.title, false);
        }
    }

    /** Draws the route choices of state 18060 (the routes, their selector and the "go" button) on the map. */
    private void showRouteChoices(int state, Model page)
    {
        if (state == 18060)
        {
            if (routeMap == null)
            {
                routeMap = new RouteMapController(this, context, audioHost, uiFactory);
            }
            routeMap.refresh(page);
        }
    }

    /**
     * The popups of the flagged states are the base UiFlow's; a route that could not be had (the
     * server's error, 118007, or no route, 118005) shows MovingMapModel's message (string 42 when it
     * stored none), and the end of guidance (the engine's arrival, 118019) string 12010 until OK or
     * Back.
     */
    @Override
    protected Focusable findCachedView(int state)
    {
        if (state == -2147465636 || state == -2147465639)
        {
            String message = context.removeString(MovingMapKeys.messageKey);
            return UiWidgetFactory.getInstance().createTitledItem(message != null ? message : getString(42), 3, 7, null).getMenuModel();
        }
        if (state == -2147465626)
        {
            return UiWidgetFactory.getInstance().createTitledItem(getString(12010), 3, 7, null).getMenuModel();
        }
        return null;
    }

    @Override
    protected final int checkEvent(int state, InputEvent e)
    {
        return getFocusIndex(e);
    }

    @Override
    protected final Container createContainer()
    {
        Container contentPane = uiFactory.createContainer(0);
        populate(contentPane);
        return contentPane;
    }

    @Override
    protected final UiComponent[] createComponents()
    {
        return createMenuItems(true);
    }

    protected Model createModel(int state)
    {
        return buildPage(state);
    }

    protected void populate(Container contentPane)
    {
    }

    protected void handleCommand(Model page, int state)
    {
    }

    protected UiComponent[] createMenuItems(boolean compact)
    {
        return new UiComponent[0];
    }

    /** The command a key event stands for in this handler, -1 for the UiFlow defaults. */
    protected int getFocusIndex(InputEvent e)
    {
        return -1;
    }

    /** The command of the page's menu key in the given state, -1 for none. */
    protected int getMenuCommand(int state)
    {
        return -1;
    }

    /** The view shown over the map screen of a page; none by default. */
    protected Focusable buildContent()
    {
        return null;
    }

    /** The back command under a popup. */
    protected final UiComponent[] buildFooter()
    {
        return new UiComponent[] { createWidget(3, getString(6), 2, 2) };
    }

    /** Traffic items are offered while the route configuration enables TRAFFIC. */
    protected final boolean hasTrafficOptions()
    {
        return ServerProxyRegistry.getInstance().getRoute().lookupInt("TRAFFIC") == 1;
    }

    /** A route is valid unless MovingMapModel stored false under routeKey. */
    protected final boolean isValidRoute(Object value)
    {
        return !Boolean.FALSE.equals(value);
    }

    /** The navigation map screen of a map state, as wide as the screen and filling the page's height. */
    private NavigationScreen createNavScreen(int mapState)
    {
        NavigationScreen screen = screens.createNavScreen(mapState, ScreenHolder.getScreen().getWidth(),
                audioHost.getMapView(), uiFactory, getResources(), audioHost.getResourceCacheBase());
        screen.setPreferredHeight(Integer.MAX_VALUE);
        navScreen = screen;
        return screen;
    }

    /**
     * Puts the navigation map screen of a map state (e.g. 18008 or 18017, by map mode) into the
     * page, with this handler's content over it.
     */
    protected final void showScreen(int mapState, Model page)
    {
        page.getCurrent().add(createNavScreen(mapState));
        Focusable content = buildContent();
        if (content != null)
        {
            page.addView(content);
        }
    }
}
