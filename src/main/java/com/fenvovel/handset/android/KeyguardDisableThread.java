/*
 * Disables the keyguard through the handset's stored keyguardLock, so the call runs on its own
 * thread rather than the caller's.
 */
package com.fenvovel.handset.android;

final class KeyguardDisableThread extends Thread
{
    private AndroidHandset handset;

    KeyguardDisableThread(AndroidHandset handset)
    {
        super();
        this.handset = handset;
    }

    @Override
    public final void run()
    {
        // AndroidHandset.disableKeyguard assigns keyguardLock before starting this thread.
        handset.keyguardLock.disableKeyguard();
    }
}
