package com.fenvovel.ui.uilite.android;

import com.fenvovel.framework.ui.android.Callback;
import com.fenvovel.framework.uilite.android.AndroidComponent;

final class HideViewTask implements Callback {
    private SearchPopupView owner;
    
    HideViewTask(SearchPopupView view) {
        owner = view;
    }
    
    /**
     * 4 is View.INVISIBLE, so the spinner keeps its layout space. The secondary view is
     * invalidated to repaint.
     */
    @Override
    public final void execute() {
        ((AndroidComponent)owner.contentView).getViewWrapper().getPrimaryView().setVisibility(0x00000004);
        owner.getViewWrapper().getSecondaryView().invalidate();
    }
}
