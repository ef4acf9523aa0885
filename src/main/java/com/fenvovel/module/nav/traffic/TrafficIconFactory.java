package com.fenvovel.module.nav.traffic;

import com.fenvovel.app.AppContext;
import com.fenvovel.app.AppEnvironment;
import com.fenvovel.framework.res.StringResources;
import com.fenvovel.framework.ui.Image;
import com.fenvovel.framework.uilite.LiteComponent;
import com.fenvovel.ui.uilite.UiFactory;

public final class TrafficIconFactory {
    private static TrafficIconFactory instance;
    private static Object lock = new Object();
    private static Image[] normalIcons = null;
    private static Image[] highlightedIcons = null;

    private TrafficIconFactory() {
        AppEnvironment.init();
    }

    /**
     * Returns the icon for a severity level starting at 1; levels below 1 count as 1.
     */
    public static Image getSeverityIcon(int level, boolean highlighted) {
        // Level 0 or below uses the first icon; levels above 3 have no icon and return null.
        if (level <= 0) {
            level = 1;
        }
        UiFactory uiFactory = AppContext.getInstance().getUiFactory();
        StringResources resources = uiFactory.getResources();
        Image[] icons;
        if (highlighted) {
            // Icons are loaded on first use and then shared by all callers.
            if (highlightedIcons == null) {
                highlightedIcons = new Image[]{uiFactory.loadImage(240, 0, resources), uiFactory.loadImage(239, 0, resources), uiFactory.loadImage(238, 0, resources)};
            }
            icons = highlightedIcons;
        } else {
            if (normalIcons == null) {
                normalIcons = new Image[]{uiFactory.loadImage(243, 0, resources), uiFactory.loadImage(242, 0, resources), uiFactory.loadImage(241, 0, resources)};
            }
            icons = normalIcons;
        }
        return --level >= 0 && level < icons.length ? icons[level] : null;
    }

    public static TrafficIconFactory getInstance() {
        // Every call takes the lock; the inner block takes the same reentrant lock again without
        // blocking.
        synchronized (lock) {
            if (instance == null) {
                synchronized (lock) {
                    if (instance == null) {
                        instance = new TrafficIconFactory();
                    }
                }
            }
        }
        return instance;
    }

    public final LiteComponent createSeverityLabel(int level, int count, int flags, UiFactory uiFactory) {
        Image icon = getSeverityIcon(level, true);
        // white text on the lowest level, black otherwise
        int color;
        // Color is chosen from the raw level, so levels 0 and below also get white text. The
        // values are ARGB: -1 is opaque white, -16777216 is opaque black.
        if (level <= 1) {
            color = -1;
        } else {
            color = -16777216;
        }
        LiteComponent label;
        if (icon != null) {
            label = uiFactory.createLabel("" + count, 0);
            label.setFocusable(false);
            label.setTextColors(color, color);
            label.setBackgrounds(icon, icon);
            label.setPreferredHeight(icon.getHeight());
            label.setAlignment(3);
        } else {
            // Without an icon the label is blank and the count is not shown.
            label = uiFactory.createLabel("", 0);
        }
        return label;
    }
}
