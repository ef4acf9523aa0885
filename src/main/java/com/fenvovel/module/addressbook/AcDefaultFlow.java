/*
 * A UiFlow that adds no behaviour of its own: checkEvent answers -1 for every event, and each view
 * hook returns null instead of a model or a cached view.
 */
package com.fenvovel.module.addressbook;

import com.fenvovel.framework.audio.AudioHost;
import com.fenvovel.framework.ui.InputEvent;
import com.fenvovel.framework.uilite.Focusable;
import com.fenvovel.framework.uilite.Model;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.module.flow.UiFlow;

public class AcDefaultFlow extends UiFlow implements AcStates {

    /**
     * Both dependencies go straight to UiFlow, and no state is kept here.
     */
    public AcDefaultFlow(final AudioHost audio, final Toolkit toolkit) {
        super(audio, toolkit);
    }


    @Override
    public int checkEvent(int eventType, InputEvent event) {
        return -1;
    }

    @Override
    protected Model createView(int cmd) {
        return null;
    }


    @Override
    protected Model refreshView(int cmd, Model model) {
        return null;
    }

    @Override
    protected Focusable findCachedView(int cmd) {
        return null;
    }
}
