package com.fenvovel.ui.uilite.android;

import android.view.View;

import com.fenvovel.framework.ui.android.Callback;
import com.fenvovel.framework.uilite.android.AndroidComponent;

final class HideViewTask implements Callback {
    private SearchPopupView owner;
    
    HideViewTask(SearchPopupView view) {
        owner = view;
    }
    
    /**
     * View.INVISIBLE, not GONE, so the spinner keeps its layout space. The secondary view is
     * invalidated to repaint.
     */
    @Override
    public final void execute() {
        ((AndroidComponent)owner.contentView).getViewWrapper().getPrimaryView().setVisibility(View.INVISIBLE);
        owner.getViewWrapper().getSecondaryView().invalidate();
    }
}
