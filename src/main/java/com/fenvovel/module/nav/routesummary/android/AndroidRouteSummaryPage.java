/*
 * Builds the Android route summary screen, a scrollable body that is given the route header, then
 * a summary box, then the route list, each through setBorderStyle. createRouteScreen drives the
 * build and calls onAttachView and buildRouteSummary, and it fills the list only when the list is
 * missing or empty. The page also maps one error code for one input type, builds a confirm dialog
 * from a message kept in the shared context, and returns null for both button arrays.
 */
package com.fenvovel.module.nav.routesummary.android;

import com.fenvovel.framework.audio.AudioHost;
import com.fenvovel.framework.nav.NavigationController;
import com.fenvovel.framework.res.ResourceStore;
import com.fenvovel.framework.route.RouteResult;
import com.fenvovel.framework.stops.Stop;
import com.fenvovel.framework.ui.Display2;
import com.fenvovel.framework.ui.InputEvent;
import com.fenvovel.framework.ui.UiComponent;
import com.fenvovel.framework.uilite.Component;
import com.fenvovel.framework.uilite.Container;
import com.fenvovel.framework.uilite.Focusable;
import com.fenvovel.framework.uilite.Model;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.audio.rule.PromptCursor;
import com.fenvovel.module.nav.routesummary.RouteProgress;
import com.fenvovel.module.nav.routesummary.RouteSummaryPage;
import com.fenvovel.ui.uilite.ScrollableText;
import com.fenvovel.ui.uilite.MenuItemBox;
import com.fenvovel.ui.uilite.ThemeColors;
import com.fenvovel.ui.uilite.UiWidgetFactory;
import com.fenvovel.ui.uilite.ValueEditor;
import com.fenvovel.ui.uilite.nav.NavScreenFactory;
import com.fenvovel.ui.uilite.route.RouteFactory;

/**
 * Android specific Route Summary page implementation.
 */
public final class AndroidRouteSummaryPage extends RouteSummaryPage
{
    /**
     * Constructor
     *
     * @see com.fenvovel.module.nav.routesummary.RouteSummaryPage#RouteSummaryPage(AudioHost, Toolkit,
     * NavScreenFactory, RouteFactory)
     */
    protected AndroidRouteSummaryPage(AudioHost cmdEngineAudioHost, Toolkit toolkit, NavScreenFactory navScreenFactory,
            RouteFactory routeFactory)
    {
        super(cmdEngineAudioHost, toolkit, navScreenFactory, routeFactory);
    }

    /**
     * Adds the route header to the given view.
     *
     * @see com.fenvovel.module.nav.routesummary.RouteSummaryPage#onAttachView(Container)
     */
    @Override
    protected final void onAttachView(Container view)
    {
        // createRouteScreen calls this before the summary box and the route list are passed, so
        // the header is handed to the body first.
        view.setBorderStyle((Component) buildRouteHeader(true));
    }

    @Override
    public final int mapErrorCode(int errorCode, InputEvent input)
    {
        // Only input type 3 together with this one code maps to 3. This code with any other input
        // type, and every other code, goes to the base mapping.
        if (input.getType() == 3 && errorCode == -2147463634)
        {
            return 3;
        }

        return super.mapErrorCode(errorCode, input);
    }

    /* (non-Javadoc)
     * @see com.fenvovel.module.nav.routesummary.RouteSummaryPage#createRouteScreen()
     */
    @Override
    protected final Model createRouteScreen()
    {
        // menuItems is cleared first, so the reference check near the end compares whatever the
        // build leaves in it, possibly null, with the body's first item set.
        super.menuItems = null;
        if (isFlagSet())
        {
            // When the flag is set, the list restarts at index 0. Otherwise startIndex keeps its
            // earlier value.
            super.startIndex = 0;
        }
        Container topButton = buildRouteSummary();
        ScrollableText scroller = widgetFactory.createScrollableText(20007, true);

        onAttachView(scroller.getBody());
        scroller.getBody().setBorderStyle((Component) topButton);
        scroller.getBody().setBorderStyle((Component) getRouteList());

        audioSession.getResourceCacheBase();
        // The list is filled only when it is absent or has no children, so a rebuilt screen does
        // not add the items a second time.
        if (routeList == null || routeList.getChildCount() == 0)
        {
            addRouteItems();
        }

        routeList.setX(Integer.MAX_VALUE);
        // Items are written into the body, and its size is reset to zeros, only when menuItems
        // differs by reference from the body's current first item set.
        if (super.menuItems != scroller.getBody().getItems(0))
        {
            scroller.getBody().setItems(menuItems, 0);
            scroller.getBody().setSize(0, 0, 0);
        }
        return scroller;
    }

    @Override
    protected final Container buildRouteSummary()
    {
        RouteProgress progress = getRouteData();
        Stop destination = (Stop) context.get(destinationKey);
        String destAddr = getResources().formatStop(destination);
        int c = destAddr.indexOf('@');
        if (c > 0)
        {
            destAddr = destAddr.substring(0, c) + ", " + destAddr.substring(c + 1);
        }

        RouteResult route = progress.route;
        // This value picks the length note below: 60 or more, 0 to 59, or negative.
        int routeTimeLength = route.getWidth();

        NavigationController navOut = audioSession.getNavigationController();

        // estTime is formatted as a duration and estDistance as a distance. Only estTime uses the
        // progress's segment index.
        int estTime = PromptCursor.getRouteDistance(route, progress.getSegmentIndex(), navOut);
        int estDistance = PromptCursor.getRemainingDistance(route, navOut);

        String distinfo = getResources().formatDistance((long) estDistance);
        ResourceStore res = audioSession.getResourceCacheBase();

        // The first line is bold: the distance, a comma, the duration of estTime (with resources
        // 23001 and 23002 passed to formatDuration), then resource 23007.
        String totalInfo = "<bold>" +
                distinfo +
                ", " +
                UiWidgetFactory.formatDuration(estTime, res.getString(23001),
                res.getString(23002)) +
                " " +
                res.getString(23007) +
                "</bold>";

        String timeNeeded = "";
        // Exactly one branch applies for any int. At 60 or more the note is 23005, the duration of
        // the value times 1000, then 23006, so 90 is passed as 90000. Values from 0 to 59 use
        // 23008, and negative values use 23009.
        if (routeTimeLength >= 60)
        {
            String timeStr = UiWidgetFactory.formatDuration((routeTimeLength * 1000),
                    res.getString(23001),
                    res.getString(23002));

            timeNeeded = res.getString(23005) + " " + timeStr + " " +
                    res.getString(23006);
        }
        // Tiny route
        else if (routeTimeLength < 60 && routeTimeLength >= 0)
        {
            timeNeeded = res.getString(23008);
        }
        else if (routeTimeLength < 0)
        {
            timeNeeded = res.getString(23009);
        }

        // The editor's text is the bold line, a newline, and the length note in parentheses.
        ValueEditor dest = widgetFactory.createValueEditor(0, totalInfo + "\n" + "(" + timeNeeded + ")");
        Display2 img = widgetFactory.createDisplay(10901, 0, widgetFactory.getResources());
        dest.setBounds(0, 0, 4, 4);
        dest.setLocationAt(ThemeColors.pressedColor, ThemeColors.pressedColor);
        dest.setImages(img, img);
        dest.setByteValue((byte) 1);
        dest.setFont(widgetFactory.getFont(7));
        dest.setFocusedFont(widgetFactory.getFont(8));
        // The editor is wrapped in a new container, which createRouteScreen places between the
        // header and the route list.
        Container cont = widgetFactory.createContainer(0);
        cont.setBorderStyle(dest);
        cont.moveChild(0);
        return cont;
    }

    /**
     * Builds the confirmation dialog from the message stored in the context.
     *
     * @see com.fenvovel.module.nav.routesummary.RouteSummaryPage#createConfirmDialog()
     */
    @Override
    protected final Focusable createConfirmDialog()
    {
        // removeString takes the message out of the context, so a stored message feeds one dialog.
        String confirmMsg = context.removeString(confirmMessageKey);
        MenuItemBox mib;
        // When optionMenuKey is set, the box gets arguments 6 and 47, otherwise 3 and 7. Both
        // variants get this page as the last argument and selected index 3.
        if (context.isSet(optionMenuKey))
        {
            mib = widgetBuilder.createMenuItemBox(confirmMsg, 6, 47, this);
        }
        else
        {
            mib = widgetBuilder.createMenuItemBox(confirmMsg, 3, 7, this);
        }
        mib.setSelectedIndex(3);
        return mib.getMenuModel();
    }

    @Override
    protected final UiComponent[] buildTopButtons()
    {
        // No top button array is built here, and the same holds for the bottom buttons below.
        return null;
    }

    @Override
    protected final UiComponent[] buildBottomButtons()
    {
        return null;
    }
}
