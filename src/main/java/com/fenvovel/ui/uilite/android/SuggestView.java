/*
 * A button component wrapping a KeyButtonView that shows a level, such as an audio load
 * percentage. onAudioLoaded maps the percentage to a base icon and an overlay icon, and repaints
 * only when that pair changes. Layout sizes come from the swapped getters, with fallbacks for
 * sizes out of range.
 */
package com.fenvovel.ui.uilite.android;

import android.content.Context;
import android.view.ViewGroup;

import com.fenvovel.framework.uilite.ComponentGroup;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.framework.uilite.android.AndroidComponent;
import com.fenvovel.framework.uilite.android.ViewWrapper;
import com.fenvovel.module.audio.AudioCallback;
import com.fenvovel.ui.uilite.android.inner.KeyButtonView;

public final class SuggestView extends AndroidComponent implements
        ComponentGroup, AudioCallback {
    private KeyButtonView innerView;

    public SuggestView(int id, Context context, Toolkit toolkit) {
        super(id, context, toolkit);
        innerView = new KeyButtonView(context, this, toolkit);
        innerView.setId(id);
    }

    @Override
    public final ViewWrapper getViewWrapper() {
        return innerView;
    }

    @Override
    protected final ViewGroup.LayoutParams createLayoutParams() {
        // As in AndroidComponent, getHeight() holds the preferred width and getWidth() the height.
        int width = getHeight();
        int height = getWidth();
        // Sizes of 0 or less, or of Integer.MAX_VALUE - 1 and above, fall back to FILL_PARENT for
        // the width and WRAP_CONTENT for the height. For example, a width of 120 stays 120 and 0
        // becomes FILL_PARENT.
        width = (width > 0 && width < Integer.MAX_VALUE - 1) ? width
                : ViewGroup.LayoutParams.FILL_PARENT;
        height = (height > 0 && height < Integer.MAX_VALUE - 1) ? height
                : ViewGroup.LayoutParams.WRAP_CONTENT;
        return new ViewGroup.LayoutParams(width, height);
    }

    @Override
    public final void onAudioLoaded(int percent) {
        // The view is dropped by revalidate, after which callbacks do nothing.
        if (innerView == null)
            return;
        // Choose the images for the level; a negative level shows the idle image
        KeyButtonView view = innerView;
        if (percent < 0) {
            view.currentIcon = view.defaultIcon;
            view.overlayIcon = null;
        } else if (percent < 20) {
            view.currentIcon = view.alternateIcon;
            view.overlayIcon = null;
        } else if (percent < 40) {
            view.currentIcon = view.alternateIcon;
            view.overlayIcon = view.firstIcon;
        } else if (percent < 60) {
            view.currentIcon = view.alternateIcon;
            view.overlayIcon = view.secondIcon;
        } else {
            view.currentIcon = view.alternateIcon;
            view.overlayIcon = view.thirdIcon;
        }
        // extraIcon and secondExtraIcon hold the last pair shown, so another level in the same
        // band causes no repaint.
        if (view.extraIcon != view.currentIcon || view.secondExtraIcon != view.overlayIcon) {
            view.extraIcon = view.currentIcon;
            view.secondExtraIcon = view.overlayIcon;
            view.postInvalidate();
        }
    }

    @Override
    public final void revalidate() {
        super.revalidate();
        // Dropped so that later onAudioLoaded calls return early.
        innerView = null;
    }
}
