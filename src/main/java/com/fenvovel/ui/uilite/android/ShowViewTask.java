/*
 * Posted by SearchPopupView.updateVisibility(true) to show the spinner widget and repaint the
 * popup's secondary view.
 */
package com.fenvovel.ui.uilite.android;

import com.fenvovel.framework.ui.android.Callback;
import com.fenvovel.framework.uilite.android.AndroidComponent;

final class ShowViewTask implements Callback {
    private SearchPopupView owner;

    ShowViewTask(SearchPopupView view) {
        owner = view;
    }

    /**
     * 0x00000000 is the value of View.VISIBLE.
     */
    @Override
    public final void execute() {
        ((AndroidComponent) owner.contentView).getViewWrapper().getPrimaryView().setVisibility(
                0x00000000);
        owner.getViewWrapper().getSecondaryView().invalidate();
    }
}
