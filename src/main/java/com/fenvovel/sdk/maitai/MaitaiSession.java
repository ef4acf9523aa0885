package com.fenvovel.sdk.maitai;

import com.fenvovel.app.AppContext;

/**
 * One invocation from another app: connect hands the listener (the platform object that
 * received the invocation) to the controller and runs the invocation.
 */
public class MaitaiSession {
    private Object listener;

    public void setListener(Object listener) {
        this.listener = listener;
    }

    public void connect() throws MaitaiException {
        MaitaiController controller = AppContext.getInstance().getMaitaiClient().getController();
        controller.init(listener);
        controller.handleInvocation();
    }
}
