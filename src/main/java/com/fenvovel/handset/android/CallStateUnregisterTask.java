/*
 * Undoes CallStateRegisterTask when AndroidHandset.removeLifecycleListener posts it: it looks up
 * the observer's CallStateListener, stops it with LISTEN_NONE and drops the map entry.
 */
package com.fenvovel.handset.android;

import android.telephony.PhoneStateListener;

import com.fenvovel.framework.handset.LifecycleCallback;
import com.fenvovel.framework.ui.android.Callback;

final class CallStateUnregisterTask implements Callback
{
    private LifecycleCallback observer;
    private AndroidHandset handset;

    CallStateUnregisterTask(AndroidHandset handset, LifecycleCallback observer)
    {
        this.handset = handset;
        this.observer = observer;
    }

    @Override
    public final void execute()
    {
        AndroidHandset h = handset;
        LifecycleCallback o = observer;
        // For an observer that was never registered, or was already removed, this task does
        // nothing.
        if (h.callListeners.containsKey(o))
        {
            CallStateListener listener = (CallStateListener) h.callListeners.get(o);
            if (h.telephonyManager != null)
                h.telephonyManager.listen(listener, PhoneStateListener.LISTEN_NONE);
            h.callListeners.remove(o);
        }
    }
}
