package com.fenvovel.ui.uilite.android.route;

import com.fenvovel.app.android.AndroidDataManager;
import com.fenvovel.framework.ui.Display2;
import com.fenvovel.framework.uilite.Component;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.ui.uilite.route.RouteFactory;
import com.fenvovel.ui.uilite.route.RouteItem;
import com.fenvovel.ui.uilite.route.RouteSegmentList;

/**
 * The factory to produce items.
 */
public final class RouteItemFactory implements RouteFactory {
    /**
     * Created lazily by getInstance and shared afterwards.
     */
    private static volatile RouteFactory instance = null;
    /**
     * Guards creation of the only instance.
     */
    private static Object lock = new Object();

    /**
     * Private so that getInstance is the only way to create one.
     */
    private RouteItemFactory() {
    }

    /**
     * Factory method to get the only one instance,which will be initialized when first invoking
     * it.Notice this is a thread-safe method.
     * 
     * @return RouteFactory
     */
    public static RouteFactory getInstance() {
        if (instance == null) {
            synchronized (lock) {
                // The second check under the lock stops two threads that both saw null from each
                // creating an instance.
                if (instance == null) {
                    instance = new RouteItemFactory();
                }
            }
        }
        return instance;
    }

    /**
     * @param pid int
     * @param toolkit Toolkit
     * @param headerTexts String[]
     * @return RouteSegmentList
     */
    @Override
    public final RouteSegmentList createRouteList(int pid, Toolkit toolkit, String[] headerTexts) {
        return new RouteListView(0, headerTexts,
                AndroidDataManager.getInstance().context, toolkit);
    }

    /**
     * @param pid int
     * @param trailingText String
     * @param mainText String
     * @param image Display2
     * @param toolkit Toolkit
     * @param officialStyle boolean
     * @return RouteItem
     */
    @Override
    public final RouteItem createRouteItem(int pid, String trailingText, String mainText,
            Display2 image, Toolkit toolkit, boolean officialStyle) {
        // pid serves as both id and order. officialStyle becomes the flag that shows the indicator
        // image.
        return new RouteStepItem(pid, pid, trailingText, mainText, image, officialStyle,
                AndroidDataManager.getInstance().context, toolkit);
    }

    /**
     * @param pid int
     * @param typeStr String
     * @param distStr String
     * @param labelName String
     * @param colorCode int
     * @param component Component
     * @param isBestRoute boolean
     * @param toolkit Toolkit
     * @param width boolean
     * @return RouteItem
     */
    @Override
    public final RouteItem createDetailedRouteItem(int pid, String typeStr, String distStr,
            String labelName, int colorCode, Component component, boolean isBestRoute,
            Toolkit toolkit, boolean width) {
        // The parameters are passed in order, so typeStr becomes the route name in parentheses,
        // distStr the main text, labelName the icon label, width the selectable flag and
        // isBestRoute the alternate-icon flag.
        return new RouteNameItem(pid, pid, typeStr, distStr, labelName, colorCode, width,
                component, isBestRoute, AndroidDataManager.getInstance().context, toolkit);
    }
}
