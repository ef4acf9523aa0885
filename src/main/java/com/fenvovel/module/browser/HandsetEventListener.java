package com.fenvovel.module.browser;

import com.fenvovel.browsercore.api.BrowserSession;
import com.fenvovel.framework.handset.LifecycleCallback;

/**
 * Listens to handset lifecycle events and, when hidden while its browser
 * session is still the active one, switches the owner's responder and
 * unregisters itself.
 */
public final class HandsetEventListener implements LifecycleCallback {

    final BrowserFlow owner;

    private BrowserSession expectingResponder;

    /**
     * Creates the listener.
     * 
     * @param owner
     *            is the flow that created this listener
     * @param responder
     *            is the BrowserSession which created this listener
     */
    public HandsetEventListener(BrowserFlow owner,
            BrowserSession responder) {
        this.owner = owner;
        expectingResponder = responder;
    }

    /**
     * Implementation of the onCallStarted interface
     */
    @Override
    public final void onCallStarted() {
    }

    /**
     * Implementation of the onCallEnded interface
     */
    @Override
    public final void onCallEnded() {
        // Acts only while the owner still has the session that registered this listener as its
        // responder. Otherwise the listener stays registered.
        if (owner.responder != null) {
            if (expectingResponder == owner.responder) {
                // Switches the responder first, then unregisters itself, so this runs at most
                // once.
                owner.respond(0, null);
                owner.audioContext.getHandset().removeLifecycleListener(this);
            }
        }
    }

    /**
     * Implementation of the onRinging interface
     */
    @Override
    public final void onRinging() {
    }
}
