package com.fenvovel.module.nav.easydial.adnroid;

import com.fenvovel.module.nav.easydial.EasyDialView;

/**
 * Easy-dial view on Android. The platform's own dialer and in-call screen handle the call, so this
 * view only has to be registered with the phone state handler while navigating; the navigation
 * audio reacts to the same call events itself (AudioPlayerBase).
 */
public final class AndroidEasyDialView extends EasyDialView {
    @Override
    public final void onCallStarted() {
        // A call went off-hook: the system in-call screen covers the app.
    }

    @Override
    public final void onCallEnded() {
        // The call ended: the moving map is shown again by the activity.
    }

    @Override
    public final void onRinging() {
    }
}
