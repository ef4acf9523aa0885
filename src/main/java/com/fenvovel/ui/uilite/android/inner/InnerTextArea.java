package com.fenvovel.ui.uilite.android.inner;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.fenvovel.framework.uilite.Component;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.framework.uilite.android.ComponentView;
import com.fenvovel.ui.uilite.android.TextAreaItem;

/**
 * EditText for a component. When that component is a TextAreaItem, every text change fires its
 * action event.
 */
public final class InnerTextArea extends EditText implements ComponentView {
    private Component element;

    public InnerTextArea(Context context, Component component, Toolkit renderer) {
        super(context);
        // Adds Done to the existing IME options without clearing them.
        setImeOptions(getImeOptions() | EditorInfo.IME_ACTION_DONE);
        element = component;
    }

    @Override
    public final Component getComponent() {
        return element;
    }

    @Override
    public final View getPrimaryView() {
        return this;
    }

    @Override
    public final View getSecondaryView() {
        return this;
    }

    @Override
    public final void refresh() {
        postInvalidate();
    }

    @Override
    protected final void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        // Calls made while the EditText constructor runs see a null element. instanceof is false
        // for null, so those calls do nothing.
        if (element instanceof TextAreaItem) {
            TextAreaItem tItem = (TextAreaItem) element;
            tItem.sendActionEvent();
        }
    }

}
