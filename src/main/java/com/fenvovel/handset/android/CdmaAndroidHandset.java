/*
 * Shares all state with AndroidHandset. Its one override reads the inherited context and
 * signalStrength fields, so the pair reports the same dBm value that getSignalStrength does.
 */
package com.fenvovel.handset.android;

import android.content.Context;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import com.fenvovel.framework.handset.IntPair;

/**
 * Used for API level 5 and up; only getNetworkTypeAndSignal differs from AndroidHandset, adding CDMA cell
 * locations.
 */
public final class CdmaAndroidHandset extends AndroidHandset
{
    public CdmaAndroidHandset(Context context)
    {
        super(context);
    }

    /**
     * Unlike the parent, this sets the second value only when a cell location is known; with no
     * location, second is left unset.
     */
    @Override
    public final IntPair getNetworkTypeAndSignal()
    {
        IntPair values = new IntPair();
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        CellLocation cellLocation = tm.getCellLocation();
        int cellId = -1;
        int lac = -1;
        int systemId = -1;
        int networkId = -1;
        int baseStationId = -1;
        if (tm != null)
        {
            String mnc = "" + parseMobileNetworkCode(tm.getNetworkOperator());
            String mcc = "" + parseMobileCountryCode(tm.getNetworkOperator());
            int networkType = tm.getNetworkType();
            values.setFirst(networkType);
        }
        if (cellLocation != null)
        {
            if (cellLocation instanceof GsmCellLocation)
            {
                cellId = ((GsmCellLocation) cellLocation).getCid();
                cellId = ((GsmCellLocation) cellLocation).getCid();
                lac = ((GsmCellLocation) cellLocation).getLac();
            }
            else
            {
                networkId = ((CdmaCellLocation) cellLocation).getNetworkId();
                baseStationId = ((CdmaCellLocation) cellLocation).getBaseStationId();
                systemId = ((CdmaCellLocation) cellLocation).getSystemId();
            }
            values.setSecond(signalStrength);
        }
        return values;
    }
}
