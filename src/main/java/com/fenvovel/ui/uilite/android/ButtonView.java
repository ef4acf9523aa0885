/*
 * Button component backed by an inner TextFieldView that serves as its Android view wrapper, with
 * a centred look and feel from the toolkit's factory. It keeps its label, a focused and an
 * unfocused icon set through setBounds, and two integers exposed through getLayout and
 * getIconTextGap. Enabling or disabling also syncs the inner view's clickable state and touch
 * flag, and revalidate drops the inner view and icons, after which every method that reaches the
 * inner view checks for null.
 */
package com.fenvovel.ui.uilite.android;

import android.content.Context;
import android.view.ViewGroup;

import com.fenvovel.framework.ui.Display2;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.framework.uilite.android.AndroidComponent;
import com.fenvovel.framework.uilite.android.ViewWrapper;
import com.fenvovel.ui.uilite.BoundedItem;
import com.fenvovel.ui.uilite.LnfFactory;
import com.fenvovel.ui.uilite.android.inner.TextFieldView;

public final class ButtonView extends AndroidComponent implements BoundedItem {
    private String label;
    private Display2 focusedIcon;
    private Display2 unfocusedIcon;
    private TextFieldView innerView;
    private int selectedIndex;
    /**
     * Starts at -1 and becomes 0 on the first setValue call.
     */
    private int stateIndex = -1;

    public ButtonView(int componentId, String text, Context context, Toolkit toolkit) {

        super(componentId, context, toolkit);
        label = text;

        // The inner view takes the component's id so the two share an identifier.
        innerView = new TextFieldView(context, this, toolkit);
        innerView.setId(componentId);

        setLookAndFeel(((LnfFactory) toolkit.getLnfFactory()).createCenteredLnf(toolkit));
    }

    @Override
    public final ViewWrapper getViewWrapper() {
        return innerView;
    }

    @Override
    protected final ViewGroup.LayoutParams createLayoutParams() {
        return null;
    }

    /**
     * Returns the focused icon when the flag is true, else the unfocused one; both may be null
     * until setBounds runs.
     */
    @Override
    public final Display2 getPreviewImage(boolean selectedStub) {
        return (selectedStub) ? focusedIcon : unfocusedIcon;
    }

    @Override
    public final void setPosition(int position) {
        selectedIndex = position;
    }

    @Override
    public void revalidate() {
        // After this, getViewWrapper returns null and content sizes fall to 0.
        super.revalidate();

        innerView = null;
        unfocusedIcon = null;
        focusedIcon = null;
    }

    @Override
    public final void setBounds(Display2 focused, Display2 unfocused) {
        focusedIcon = focused;
        unfocusedIcon = unfocused;
    }

    @Override
    public final void setViewEnabled(boolean enabled) {
        super.setViewEnabled(enabled);

        // Keep the clickable state of the inner view in sync
        if(innerView != null && innerView.getSecondaryView() != null) {
            // Disabling cancels an in-progress touch, so isEnabled stops counting it.
            innerView.getSecondaryView().setClickable(enabled);
        }

        if(!enabled && this.innerView != null) {
            this.innerView.touchDown = false;
        }
    }

    @Override
    public final String getText() {
        return label;
    }

    /**
     * The size of the unfocused image, 0 while none is set.
     */
    @Override
    public final int getContentWidth() {
        return unfocusedIcon != null ? unfocusedIcon.getWidth() : 0;
    }

    @Override
    public final int getContentHeight() {
        return unfocusedIcon != null ? unfocusedIcon.getHeight() : 0;
    }

    @Override
    public final int getLayout() {
        return selectedIndex;
    }

    @Override
    public final int getIconTextGap() {
        return stateIndex;
    }

    @Override
    public final void setValue(int value) {
        // The argument is not used.
        stateIndex = 0;
    }

    @Override
    public final boolean isEnabled() {
        // A non-focusable button always reports false; otherwise a touch still held on the inner
        // view keeps it enabled.
        return focusable ? (super.isEnabled() || (innerView != null && innerView.touchDown)) : false;
    }

    @Override
    public void layout() {
        // Focus is only requested when the primary view can take focus and is attached to a view
        // hierarchy.
        if(innerView != null && innerView.getPrimaryView() != null) {
            if(innerView.getPrimaryView().isFocusable() && innerView.getPrimaryView().getRootView() != null) {
                innerView.getPrimaryView().requestFocusFromTouch();
            }
        }
        // Set even when no focus request was made.
        pendingFocus = true;
    }
}
