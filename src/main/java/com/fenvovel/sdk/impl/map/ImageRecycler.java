package com.fenvovel.sdk.impl.map;

import java.util.Vector;

import com.fenvovel.sdk.framework.image.BitmapImage;

/**
 * runnable containing images to be recycled.
 * 
 */
public final class ImageRecycler implements Runnable {
    /*
     * the list of images
     */
    private Vector images;

    /**
     * create an instance for this class.
     * 
     * @param list
     *            the list of images
     */
    public ImageRecycler(Vector list) {
        // the vector is held by reference, not copied; run() empties the caller's list.
        images = list;
    }

    /**
     * run method.
     */
    @Override
    public final void run() {
        // make sure images is not null
        if (images != null) {
            // for each image in the list.
            for (int i = 0; i < images.size(); ++i) {
                // entries that are not BitmapImage are skipped, but they are still removed by the
                // clear below.
                Object entry = images.elementAt(i);
                // recycle the image if it is not recycled yet
                if (entry instanceof BitmapImage) {
                    BitmapImage bitmap = (BitmapImage) entry;
                    // the check keeps an image from being recycled twice.
                    if (!bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                }
            }

            // clear the list
            images.removeAllElements();
        }
    }
}
