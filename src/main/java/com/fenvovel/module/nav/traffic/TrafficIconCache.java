/*
 * Builds severity icons for traffic labels once and reuses them, and turns a severity level and
 * count into a label drawn on its icon. Two static arrays of three images, normal and highlighted,
 * are created from the app screen's factory on first request; createLabel always uses the
 * highlighted set. The singleton holds no state of its own, since getTrafficIcon and the arrays
 * are static.
 */
package com.fenvovel.module.nav.traffic;

import com.fenvovel.app.AppContext;
import com.fenvovel.framework.res.ResourceStore;
import com.fenvovel.framework.ui.Display2;
import com.fenvovel.framework.uilite.TextComponent;
import com.fenvovel.ui.uilite.UiFactory;

public final class TrafficIconCache {
    private static TrafficIconCache instance;
    private static Object lock = new Object();
    /**
     * Normal icons come from resources 243, 242 and 241 for levels 1 to 3, highlighted ones from
     * 240, 239 and 238; each set is built on first request without the lock.
     */
    private static Display2[] normalIcons = null;
    private static Display2[] highlightedIcons = null;

    private TrafficIconCache() {
        AppContext.getInstance();
    }

    /**
     * Returns the icon for a severity level starting at 1; levels below 1 count as 1.
     */
    public static Display2 getTrafficIcon(int level, boolean highlighted) {
        if (level <= 0) {
            level = 1;
        }
        UiFactory uiFactory = (UiFactory) AppContext.getInstance().getScreen();
        ResourceStore resources = uiFactory.getResources();
        Display2[] icons;
        if (highlighted) {
            if (highlightedIcons == null) {
                highlightedIcons = new Display2[]{uiFactory.createDisplay(240, 0, resources), uiFactory.createDisplay(239, 0, resources), uiFactory.createDisplay(238, 0, resources)};
            }
            icons = highlightedIcons;
        } else {
            if (normalIcons == null) {
                normalIcons = new Display2[]{uiFactory.createDisplay(243, 0, resources), uiFactory.createDisplay(242, 0, resources), uiFactory.createDisplay(241, 0, resources)};
            }
            icons = normalIcons;
        }
        // Level 1 maps to index 0 and level 3 to index 2; level 4 or higher gives null.
        return --level >= 0 && level < icons.length ? icons[level] : null;
    }

    public static TrafficIconCache getInstance() {
        // Creation happens under the lock, so one instance is made.
        synchronized (lock) {
            if (instance == null) {
                synchronized (lock) {
                    if (instance == null) {
                        instance = new TrafficIconCache();
                    }
                }
            }
        }
        return instance;
    }

    public final TextComponent createLabel(int level, int count, int flags, UiFactory uiFactory) {
        Display2 icon = getTrafficIcon(level, true);
        // white text on the lowest level, black otherwise
        int color;
        if (level <= 1) {
            color = -1;
        } else {
            color = -16777216;
        }
        TextComponent label;
        // With no icon, as for level 4 and higher, the label is empty and the count is not shown.
        if (icon != null) {
            label = uiFactory.createLabel("" + count, 0);
            label.setFocusable(false);
            label.setTextColors(color, color);
            label.setBackgrounds(icon, icon);
            // The label is as tall as its icon.
            label.setPreferredHeight(icon.getHeight());
            label.setAlignment(3);
        } else {
            label = uiFactory.createLabel("", 0);
        }
        return label;
    }
}
