/*
 * Registers, when AndroidHandset.addLifecycleListener posts it, a CallStateListener for a single
 * LifecycleCallback. It puts the listener into the handset's callListeners before listening, so
 * CallStateUnregisterTask can find it later, and fetches the shared TelephonyManager if no one has
 * done so yet.
 */
package com.fenvovel.handset.android;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.fenvovel.framework.handset.LifecycleCallback;
import com.fenvovel.framework.ui.android.Callback;

final class CallStateRegisterTask implements Callback
{
    private LifecycleCallback observer;
    private AndroidHandset handset;

    CallStateRegisterTask(AndroidHandset handset, LifecycleCallback observer)
    {
        this.handset = handset;
        this.observer = observer;
    }

    @Override
    public final void execute()
    {
        CallStateListener listener = new CallStateListener(handset, observer);
        // Stored before the listen call so that the map entry already exists when the listener can
        // first fire.
        handset.callListeners.put(observer, listener);
        if (handset.telephonyManager == null)
        {
            handset.telephonyManager = (TelephonyManager) handset.context.getSystemService(Context.TELEPHONY_SERVICE);
        }
        // A call already in progress is reported at once, and inCall stops a second onCallStarted when
        // the listener gets its first OFFHOOK.
        if (handset.telephonyManager.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK)
        {
            if (observer != null)
            {
                observer.onCallStarted();
                listener.inCall = true;
            }
        }
        handset.telephonyManager.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
    }
}
