/*
 * Creates the Android handset objects through a single lazily built factory instance.
 * createHandset stores the first Context it receives, and the other create methods pass that
 * stored context on, so createHandset must run before them. The handset class is chosen by API
 * level: below 5 gets AndroidHandset, and 5 and above gets CdmaAndroidHandset.
 */
package com.fenvovel.handset.android;

import android.content.Context;
import android.os.Build;

import com.fenvovel.framework.data.ByteMap;
import com.fenvovel.framework.handset.AudioRouter;
import com.fenvovel.framework.handset.CapabilityQuery;
import com.fenvovel.framework.handset.HandsetFactory;
import com.fenvovel.framework.handset.IdleWatchdog;
import com.fenvovel.framework.handset.PhoneStateHandler;
import com.fenvovel.framework.handset.ServiceProvider;
import com.fenvovel.framework.handset.SnoozeScheduler;

public final class AndroidHandsetFactory implements HandsetFactory
{
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built object to
     * other threads.
     */
    private static volatile HandsetFactory instance;
    private static Object instanceLock = new Object();

    /**
     * Set by the first createHandset call; handles passed in later calls are ignored.
     */
    private Context context;

    protected AndroidHandsetFactory()
    {
    }

    public static HandsetFactory getInstance()
    {
        if (instance == null)
        {
            synchronized (instanceLock)
            {
                if (instance == null)
                {
                    instance = new AndroidHandsetFactory();
                }
            }
        }
        return instance;
    }

    @Override
    public final IdleWatchdog createWatchdog(ServiceProvider serviceProvider, int mode)
    {
        // createHandset must run first, otherwise context is still null here.
        return new WakeLockHandset(serviceProvider, mode, context);
    }

    @Override
    public final PhoneStateHandler createHandset(Object handsetHandle)
    {
        if (context == null)
        {
            context = (Context) handsetHandle;
        }

        // Build.VERSION.SDK holds the API level as a string, such as "4"; if it does not parse,
        // level 1 is assumed, which selects AndroidHandset.
        String sdkVersion = Build.VERSION.SDK;
        int sdkNumber = 1;
        // This local variable shadows the static singleton field, so assignments to it do not
        // affect getInstance.
        PhoneStateHandler instance;
        try
        {
            int i = Integer.parseInt(sdkVersion);
            sdkNumber = i;
        }
        catch (Exception e)
        {
            sdkNumber = 1;
        }
        if (sdkNumber < 5) //api level 4 and below
        {
            instance = new AndroidHandset(context);
        }
        else
        {
            instance = new CdmaAndroidHandset(context);

        }
        return instance;
    }

    @Override
    public final AudioRouter createRouter(ServiceProvider sp)
    {
        return new AudioRouter(sp, context);
    }

    @Override
    public final CapabilityQuery createCapabilities()
    {
        // Every query on the returned object answers 999, because FixedPimHandset fixes the only
        // case the base class delegates.
        return new FixedPimHandset(context);
    }

    @Override
    public final SnoozeScheduler createSnoozeScheduler(ByteMap intervalByValue)
    {
        return new SnoozeScheduler(context);
    }

    /**
     * Clears only the static singleton; the next getInstance builds a new factory whose context
     * stays null until createHandset runs again.
     */
    @Override
    public final void reset()
    {
        instance = null;
    }
}
