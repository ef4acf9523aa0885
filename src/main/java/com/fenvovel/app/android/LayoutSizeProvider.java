/*
 * Supplies layout sizes per screen. getProperties returns a new PropertyBag holding one integer
 * under Component.LOCK_A or LOCK_B for each of six screens inherited from ScreenRegistry, and null
 * for any other screen. Sizes come from ScreenHelper's screen size and orientation,
 * FontSizeProvider padding, image widths from the UI factory, or a registered component's height.
 * The POI height is computed once and kept in a static field.
 */
package com.fenvovel.app.android;

import android.content.Context;
import android.view.WindowManager;

import com.fenvovel.app.AppContext;
import com.fenvovel.app.ScreenRegistry;
import com.fenvovel.framework.ui.ComponentRegistry;
import com.fenvovel.framework.ui.Display2;
import com.fenvovel.framework.ui.IntKey;
import com.fenvovel.framework.ui.PropertyBag;
import com.fenvovel.framework.uilite.Component;
import com.fenvovel.framework.uilite.android.ScreenHelper;
import com.fenvovel.ui.uilite.UiFactory;
import com.fenvovel.ui.uilite.android.FontSizeProvider;

public final class LayoutSizeProvider extends ScreenRegistry {
    public static int idleTimeoutMs = 900000;

    /**
     * -1 means not yet computed. After the first POI request the field holds that height and is
     * not recomputed, even if the orientation changes.
     */
    private static int cachedDisplayHeight = -1;

    @Override
    public final PropertyBag getProperties(final IntKey screen) {

        final ScreenHelper helper = ScreenHelper.getInstance();
        final PropertyBag screenSizeProperties;

        helper.getDensity();

        if (browserScreen.equals(screen)) {
            final int customHeight;
            screenSizeProperties = (new PropertyBag());
            final int orientation = helper.getOrientation();
            // Orientation 0 takes 1/32 of the screen size and any other orientation takes 5/48,
            // using integer division: a size of 960 gives 30 or 100.
            if (orientation == 0) {
                customHeight = (helper.getScreenSize() / 32);
            } else {
                customHeight = ((helper.getScreenSize() * 5) / 48);
            }
            screenSizeProperties.put(Component.LOCK_A, new Integer(customHeight));

        } else if (searchScreen.equals(screen)) {
            final int searchHeight;
            screenSizeProperties = (new PropertyBag());
            final int orientation = helper.getOrientation();
            if (orientation == 0) {
                // The cast truncates: a top padding of 100 gives 71 here, and a bottom padding of
                // 100 gives 65 in the other orientation.
                searchHeight = ((int) (FontSizeProvider.getInstance().getPaddingTop() * 0.71));
            } else {
                searchHeight = ((int) (FontSizeProvider.getInstance().getPaddingBottom() * 0.65));
            }
            screenSizeProperties.put(Component.LOCK_B, new Integer(searchHeight));

        } else if (settingsScreen.equals(screen)) {
            final int commonPadding;
            screenSizeProperties = (new PropertyBag());
            final int orientation = helper.getOrientation();
            final UiFactory uiFactory = (UiFactory) AppContext.getInstance().getScreen();
            final Display2 btGpsImg = uiFactory.createDisplay(10858, 0, uiFactory.getResources());
            final Display2 wifiImg = uiFactory.createDisplay(10861, 0, uiFactory.getResources());
            final Display2 ledImg = uiFactory.createDisplay(10859, 0, uiFactory.getResources());

            // The widest of the first two images plus the third. With widths 40, 48 and 20 and a
            // padding of 200, the result below is 200 - 68 = 132. It goes negative when the images
            // are wider than the padding.
            final int imgWidth = (btGpsImg.getWidth() > wifiImg.getWidth() ? btGpsImg.getWidth() : wifiImg.getWidth())
                    + ledImg.getWidth();

            // Orientation 0 uses the bottom padding here, the reverse of the search screen.
            if (orientation == 0) {
                commonPadding = ((FontSizeProvider.getInstance().getPaddingBottom() - imgWidth));
            } else {
                commonPadding = ((FontSizeProvider.getInstance().getPaddingTop() - imgWidth));
            }
            screenSizeProperties.put(Component.LOCK_A, new Integer(commonPadding));
        } else if (routeScreen.equals(screen)) {
            final int maxHeight;
            screenSizeProperties = (new PropertyBag());
            // A screen size of 960 gives 930.
            maxHeight = (helper.getScreenSize() - 30);
            screenSizeProperties.put(Component.LOCK_A, new Integer(maxHeight));

        } else if (trafficScreen.equals(screen)) {
            final int minHeight;
            screenSizeProperties = (new PropertyBag());
            // Follows the current height of component 5, not the screen size.
            minHeight = ComponentRegistry.getInstance().getComponent(5)
                    .getHeight();
            screenSizeProperties.put(Component.LOCK_B, new Integer(minHeight));
        } else if (poiScreen.equals(screen)) {
            final int expectedHeight;
            screenSizeProperties = (new PropertyBag());
            final WindowManager wm = (WindowManager) AndroidDataManager.getInstance().context
                    .getSystemService(Context.WINDOW_SERVICE);
            if (cachedDisplayHeight == -1) {
                // Size classes 10 to 14 map to fixed heights. Any other class uses a tenth of the
                // default display height, so 800 gives 80.
                switch (FontSizeProvider.getInstance().getScreenSizeClass()) {
                    case 10:
                        cachedDisplayHeight = 30;
                        break;
                    case 11:
                        cachedDisplayHeight = 45;
                        break;
                    case 12:
                        cachedDisplayHeight = 70;
                        break;
                    case 13:
                        cachedDisplayHeight = 70;
                        break;
                    case 14:
                        cachedDisplayHeight = 143;
                        break;
                    default:
                        cachedDisplayHeight = wm.getDefaultDisplay().getHeight() / 10;
                }
            }
            expectedHeight = cachedDisplayHeight;
            screenSizeProperties.put(Component.LOCK_B, new Integer(expectedHeight));
        } else {
            // Unlisted screens get null rather than an empty bag, so callers must check for it.
            screenSizeProperties = (null);
        }
        return screenSizeProperties;
    }
}
