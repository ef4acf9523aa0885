/*
 * Forwards each signal-strength report to one ValueCallback, converted to dBm.
 */
package com.fenvovel.handset.android;

import android.telephony.PhoneStateListener;

import com.fenvovel.framework.handset.ValueCallback;

final class SignalStrengthListener extends PhoneStateListener
{
    private ValueCallback observer;

    public SignalStrengthListener(ValueCallback observer)
    {
        this.observer = observer;
    }

    /**
     * The conversion is linear: 0 ASU gives -113 dBm and 10 ASU gives 10*2-113 = -93 dBm.
     */
    @Override
    public final void onSignalStrengthChanged(int asu)
    {
        // convert ASU to dBm
        observer.onValue(asu * 2 - 113);
    }
}
