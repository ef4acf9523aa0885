/*
 * Supplies the refer-share flow with its Android handler. createHandler builds a
 * ReferShareContactsScreen, passing the application instance as audio host and the shared
 * application context's screen as toolkit, so each call yields a fresh screen.
 */
package com.fenvovel.module.shareandmore.refershare.android;

import com.fenvovel.app.AppContext;
import com.fenvovel.app.BaseApplication;
import com.fenvovel.flow.BaseFlow;
import com.fenvovel.flow.FlowNode;
import com.fenvovel.framework.audio.AudioHost;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.module.shareandmore.refershare.ReferShareFlow;

final public class AndroidReferShareFlow extends ReferShareFlow{

    public AndroidReferShareFlow(FlowNode flowNode) {
        super(flowNode);
    }

    @Override
    protected final BaseFlow createHandler() {
        AudioHost host = BaseApplication.getInstance();
        Toolkit toolkit = AppContext.getInstance().getScreen();
        return new ReferShareContactsScreen(host, toolkit);
    }
}
