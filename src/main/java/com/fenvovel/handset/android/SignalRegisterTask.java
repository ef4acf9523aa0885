/*
 * Posted by the AndroidHandset constructor, this subscribes a SignalStrengthListener whose
 * observer is the handset itself, so each reading ends up in signalStrength through onValue. It
 * differs from SignalListenerTask only in that choice of observer.
 */
package com.fenvovel.handset.android;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.fenvovel.framework.ui.android.Callback;

final class SignalRegisterTask implements Callback
{
    private AndroidHandset handset;

    SignalRegisterTask(AndroidHandset handset)
    {
        this.handset = handset;
    }

    @Override
    public final void execute()
    {
        SignalStrengthListener listener = new SignalStrengthListener(handset);
        if (handset.telephonyManager == null)
        {
            handset.telephonyManager = (TelephonyManager) handset.context.getSystemService(Context.TELEPHONY_SERVICE);
        }
        handset.telephonyManager.listen(listener, PhoneStateListener.LISTEN_SIGNAL_STRENGTH);
    }
}
