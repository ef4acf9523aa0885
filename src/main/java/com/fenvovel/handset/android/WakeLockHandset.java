/*
 * Watchdog whose suspend-change hook turns the screen on with a bright wake lock held for at most
 * 50 seconds. When mode is non-zero, it also starts a KeyguardReenabler that re-enables the
 * keyguard about 52 seconds later, after the wake lock's timeout.
 */
package com.fenvovel.handset.android;

import android.content.Context;
import android.os.PowerManager;

import com.fenvovel.framework.handset.IdleWatchdog;
import com.fenvovel.framework.handset.ServiceProvider;

public final class WakeLockHandset extends IdleWatchdog
{
    private PowerManager powerManager;
    private PowerManager.WakeLock wakeLock;
    Context context;
    /**
     * Stays false when capabilities is null, and then onSuspendChange does nothing.
     */
    private boolean wakeLockSupported;

    public WakeLockHandset(ServiceProvider serviceProvider, int mode, Context context)
    {
        super(serviceProvider, mode);
        this.context = context;
        if (capabilities != null)
        {
            // capability 9 decides whether the wake lock is used
            wakeLockSupported = capabilities.queryCapability(9) != 997;
        }
    }

    @Override
    public final void onSuspendChange(boolean suspended)
    {
        try
        {
            if (wakeLockSupported)
            {
                // Built once on first use and reused; ACQUIRE_CAUSES_WAKEUP turns the screen on
                // when the lock is acquired.
                if (wakeLock == null)
                {
                    powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                    wakeLock = powerManager.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "FenvoVel App");
                }
                wakeLock.acquire(50000L);
                if (mode != 0)
                {
                    new Thread(new KeyguardReenabler(this)).start();
                }
            }
        }
        catch (Throwable t)
        {
        }
    }

}
