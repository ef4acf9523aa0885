/*
 * Posted by AndroidHandset.addValueCallback, this subscribes a new SignalStrengthListener for the
 * given observer to signal-strength changes. It first fetches the handset's shared
 * TelephonyManager if no one has yet. Each run adds one more independent listener, and the
 * observer receives values in dBm.
 */
package com.fenvovel.handset.android;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.fenvovel.framework.handset.ValueCallback;
import com.fenvovel.framework.ui.android.Callback;

final class SignalListenerTask implements Callback
{
    private ValueCallback signalObserver;
    private AndroidHandset handset;

    SignalListenerTask(AndroidHandset handset, ValueCallback signalObserver)
    {
        this.handset = handset;
        this.signalObserver = signalObserver;
    }

    @Override
    public final void execute()
    {
        SignalStrengthListener listener = new SignalStrengthListener(signalObserver);

        if (handset.telephonyManager == null)
        {
            handset.telephonyManager = (TelephonyManager) handset.context.getSystemService(Context.TELEPHONY_SERVICE);
        }
        handset.telephonyManager.listen(listener, PhoneStateListener.LISTEN_SIGNAL_STRENGTH);
    }
}
