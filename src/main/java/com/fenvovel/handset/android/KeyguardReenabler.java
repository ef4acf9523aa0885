/*
 * Waits about 52 seconds on a private monitor, then re-enables the keyguard through a new lock
 * obtained from the owner's context. The monitor is created here and nothing notifies it, so the
 * wait lasts until the timeout unless it is interrupted; any error during the wait is ignored and
 * re-enabling still happens.
 */
package com.fenvovel.handset.android;

import android.app.KeyguardManager;
import android.content.Context;

final class KeyguardReenabler implements Runnable
{
    private WakeLockHandset owner;
    private Object lock;

    KeyguardReenabler(WakeLockHandset owner)
    {
        this.owner = owner;
        this.lock = new Object();
    }

    @Override
    public final void run()
    {
        try
        {
            synchronized (lock)
            {
                lock.wait(52000L);
            }
        }
        catch (Throwable t)
        {
        }
        KeyguardManager keyguardManager = (KeyguardManager) owner.context.getSystemService(Context.KEYGUARD_SERVICE);
        KeyguardManager.KeyguardLock keyguardLock = keyguardManager.newKeyguardLock("FenvoVel App");
        keyguardLock.reenableKeyguard();
    }
}
