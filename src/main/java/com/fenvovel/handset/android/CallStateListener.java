package com.fenvovel.handset.android;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.fenvovel.framework.handset.LifecycleCallback;

final class CallStateListener extends PhoneStateListener
{
    boolean inCall = false;
    private LifecycleCallback observer;

    public CallStateListener(AndroidHandset aph, LifecycleCallback observer)
    {
        this.observer = observer;
    }

    /**
     * OFFHOOK gives onCallStarted and IDLE gives onCallEnded, each once per call through inCall.
     */
    @Override
    public final void onCallStateChanged(int state, String incomingNumber)
    {
        switch (state) {
            case TelephonyManager.CALL_STATE_IDLE:
                if (observer != null && inCall)
                {
                    observer.onCallEnded();
                    inCall = false;
                }
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                if (observer != null && !inCall)
                {
                    observer.onCallStarted();
                    inCall = true;
                }
                break;
            case TelephonyManager.CALL_STATE_RINGING:
                 // RINGING is not guarded by inCall, so onRinging fires on every ringing report.
                 if (observer != null) {
                     observer.onRinging();
                 }
             }
    }
}
