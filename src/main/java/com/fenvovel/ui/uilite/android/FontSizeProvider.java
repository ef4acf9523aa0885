/*
 * Builds text renderers and screen-size values for layouts from a single lazily created instance.
 * getLayoutColor turns a layout id into a size and a style, adds ElementFactory.defaultStyle to
 * the size, and asks the given toolkit for a renderer. Ids 143, 150 and 151 also depend on
 * getScreenSizeClass, which sorts the screen into buckets by its longer side. getPaddingTop
 * returns the larger screen dimension and getPaddingBottom the smaller one. getColumnCount returns
 * the platform API level, parsed from Build.VERSION.SDK.
 */
package com.fenvovel.ui.uilite.android;

import android.os.Build;

import com.fenvovel.ui.uilite.LayoutHelper;

/**
 * This class provides the font size according to the resolution of the device.
 */
public final class FontSizeProvider extends DeviceScreen implements
        LayoutHelper {
    /**
     * Set only by getInstance. It stays null until the first call and then holds the one shared
     * instance.
     */
    private static FontSizeProvider instance2;

    private FontSizeProvider() {

    }

    /**
     * Gets the singleton instance.
     * 
     * @return the singleton instance
     */
    public static FontSizeProvider getInstance() {
        // The object is created on the first call, and every later call returns that same object.
        if (instance2 == null) {
            instance2 = new FontSizeProvider();
        }
        return instance2;
    }

    @Override
    public final com.fenvovel.framework.ui.TextRenderer getLayoutColor(
            com.fenvovel.framework.uilite.Toolkit toolkit, int layoutId) {
        // Unlisted ids get size 12 with style 16, and listed ids keep style 16 unless they set 1.
        // Style 8 is always OR-ed in and ElementFactory.defaultStyle is added to the size. For
        // example, id 100 calls createRendererSized(9, 26 + defaultStyle).
        int size = 12;
        int style = 16;
        switch (layoutId) {
        case 100:
            size = 26;
            style = 1;
            break;
        case 101:
            size = 14;
            break;
        case 102:
            size = 14;
            break;
        case 103:
            size = 20;
            break;
        case 104:
            size = 14;
            break;
        case 105:
            size = 22;
            style = 1;
            break;
        case 106:
            size = 20;
            style = 1;
            break;
        case 107:
            size = 14;
            style = 1;
            break;
        case 108:
            size = 22;
            style = 1;
            break;
        case 109:
            size = 18;
            break;
        case 110:
            size = 12;
            break;
        case 111:
            size = 32;
            style = 1;
            break;
        case 115:
            size = 44;
            style = 1;
            break;
        case 116:
            size = 26;
            break;
        case 117:
            size = 20;
            style = 1;
            break;
        case 118:
            size = 21;
            style = 1;
            break;
        case 119:
            size = 24;
            break;
        case 120:
            size = 22;
            style = 1;
            break;
        case 125:
            size = 18;
            style = 1;
            break;
        case 126:
            size = 18;
            style = 1;
            break;
        case 127:
            size = 18;
            style = 1;
            break;
        case 130:
            size = 20;
            break;
        case 131:
            size = 22;
            break;
        case 132:
            size = 22;
            break;
        case 133:
            size = 24;
            style = 1;
            break;
        case 134:
            size = 24;
            break;
        case 135:
            size = 18;
            style = 1;
            break;
        case 136:
            size = 18;
            break;
        case 137:
            size = 20;
            break;
        case 139:
            size = 18;
            break;
        case 140:
            size = 16;
            style = 1;
            break;
        case 141:
            size = 18;
            style = 1;
            break;
        case 142:
            size = 14;
            break;
        case 143:
            // Size class 10 means the longer screen side is under 480, so small screens get 18
            // here instead of 22.
            if (getInstance().getScreenSizeClass() == 10) {
                size = 18;
            } else {
                size = 22;
            }
            style = 1;
            break;
        case 144:
            size = 12;
            break;
        case 145:
            size = 16;
            break;
        case 146:
            size = 16;
            style = 1;
            break;
        case 147:
            size = 24;
            style = 1;
            break;
        case 148:
            size = 12;
            style = 1;
            break;
        case 150:
        case 151:
            // Id 150 keeps the default style 16 and id 151 uses style 1. Both share one size rule:
            // 14 on size class 10, else 17. For example, id 151 on a 320x480 screen has a longer
            // side of 480, which is class 11, so it gets size 17.
            style = (layoutId == 150) ? 16 : 1;
            if (getInstance().getScreenSizeClass() == 10) {
                size = 14;
            } else {
                size = 17;
            }
            break;
        default:
            break;
        }
        size += com.fenvovel.ui.uilite.ElementFactory.defaultStyle;
        return toolkit.createRendererSized(style | 8, size);
    }

    @Override
    public final int getPaddingTop() {
        // Returns the longer side: a 480x800 screen gives 800. Height goes through this class's
        // override, which only delegates to the base class.
        if (getScreenHeight() > super.getScreenWidth()) {
            return getScreenHeight();
        } else {
            return super.getScreenWidth();
        }
    }

    @Override
    public final int getPaddingBottom() {
        // Returns the shorter side. When both sides are equal, the width is returned.
        if (getScreenHeight() < super.getScreenWidth()) {
            return getScreenHeight();
        } else {
            return super.getScreenWidth();
        }
    }

    @Override
    public final int getScreenWidth() {
        return super.getScreenWidth();
    }

    @Override
    public final int getScreenHeight() {
        return super.getScreenHeight();
    }

    @Override
    public final int getColumnCount() {
        // Build.VERSION.SDK holds the API level as text. If it fails to parse, the result stays 1.
        int androidOSVersion = 1;
        String androidOsVersionString = Build.VERSION.SDK;
        try {
            androidOSVersion = Integer.parseInt(androidOsVersionString);
        } catch (Exception e) {
        } catch (Throwable e) {
        }
        return androidOSVersion;
    }

    /**
     * Layout of the nav panel's texts: 0 puts the primary and secondary text on two rows, as in
     * portrait; 1 joins them on one row, as in landscape, where the panel is lower.
     */
    public final int getNavPanelModel() {
        return isLandscape();
    }

    public final int getScreenSizeClass() {
        int res = 0;
        // Buckets by the longer side: under 480 gives 10, under 560 gives 11, under 700 gives 12,
        // up to and including 1280 gives 13, and anything larger gives 14. For example, 800x480
        // gives a maximum of 800 and so class 13, while exactly 1280 is still 13.
        int max = (getScreenHeight() > super.getScreenWidth()) ? getScreenHeight()
                : super.getScreenWidth();
        if (max < 480)
            res = 10;
        else if (max < 560)
            res = 11;
        else if (max < 700)
            res = 12;
        else if (max <= 1280)
            res = 13;
        else
            res = 14;

        return res;
    }
}
