/*
 * Loads a bitmap whose resource id can be redirected through a string-keyed map. getCanvas looks
 * up the id as a decimal string. A positive mapped value replaces the id. Otherwise the id is kept
 * in landscape and shifted by imageIdOffset in portrait. getWidth and getHeight fetch the bitmap
 * on every call and keep the last known size when the result is null.
 */
package com.fenvovel.ui.uilite.android;

import android.graphics.Bitmap;

import java.util.Hashtable;

public final class ImageItem extends
        com.fenvovel.ui.uilite.BitmapImage2 {
    private Hashtable imageIdMap = null;
    /**
     * Added to a mapped id in portrait. Read once from LayoutSizeProvider.idleTimeoutMs when the
     * class is initialized.
     */
    private static int imageIdOffset = com.fenvovel.app.android.LayoutSizeProvider.idleTimeoutMs;

    protected ImageItem(int resId, int flags,
            com.fenvovel.framework.uilite.Toolkit resourceManager,
            com.fenvovel.framework.res.ResourceStore resourceStore,
            com.fenvovel.framework.data.BitOps bitOps, Hashtable imageIdMap) {
        super(resId, flags, resourceManager, resourceStore, bitOps);
        this.imageIdMap = imageIdMap;
    }

    @Override
    public final Object getCanvas() {
        int resId = resourceId;
        if (imageIdMap.containsKey(resId + "")) {
            int sameResId = 0;
            try {
                // A value that does not parse leaves sameResId at 0, which selects the orientation
                // branch. For example, a mapping of "5" to "12" loads id 12, while "5" to "0"
                // loads 5 in landscape and 5 plus the offset in portrait.
                sameResId = Integer.parseInt((String) imageIdMap.get(resId
                        + ""));
            } catch (Exception e) {
            }
            if (sameResId <= 0) {
                boolean isLandscape = (com.fenvovel.framework.uilite.android.ScreenHelper
                        .getInstance().isLandscape() == 1);
                resId = resId + ((isLandscape) ? 0 : imageIdOffset);
            } else {
                resId = sameResId;
            }
            // The lookup is redone on every call, so an orientation change picks the other id on
            // the next draw or size query.
            return resources.getValue(resId, flags);
        } else {
            return super.getCanvas();
        }
    }

    @Override
    public final int getWidth() {
        // getCanvas must return a Bitmap or null here, or the cast throws.
        Bitmap bmp = (Bitmap) this.getCanvas();
        if (bmp != null) {
            cachedWidth = bmp.getWidth();
        }
        return cachedWidth;
    }

    @Override
    public final int getHeight() {
        Bitmap bmp = (Bitmap) this.getCanvas();
        if (bmp != null) {
            cachedHeight = bmp.getHeight();
        }
        return cachedHeight;
    }
}
