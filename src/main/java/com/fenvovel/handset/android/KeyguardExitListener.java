/*
 * Re-enables the handset's stored keyguard lock whatever result is reported, so an earlier disable
 * through that same lock is undone.
 */
package com.fenvovel.handset.android;

import android.app.KeyguardManager;

final class KeyguardExitListener implements KeyguardManager.OnKeyguardExitResult
{
    private AndroidHandset handset;

    KeyguardExitListener(AndroidHandset handset)
    {
        this.handset = handset;
    }

    @Override
    public final void onKeyguardExitResult(boolean b)
    {
        // keyguardLock stays null until AndroidHandset.disableKeyguard has run.
        handset.keyguardLock.reenableKeyguard();
    }
}
