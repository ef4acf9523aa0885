package com.fenvovel.serverproxy;

import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.framework.serverproxy.ServerRequest;

import java.util.Hashtable;

/**
 * Returned by ServerProxyFactory.createLoginRequest. setPreferences takes a byte selector together
 * with the table.
 */
public interface ProfileStore
    extends ServerRequest
{
    public abstract String getCarrierName();
    public abstract DataBuffer getPreferenceData();
    public abstract Hashtable getPreferences();
    public abstract void reportMIS(DataBuffer adatabuffer[], String s);
    public abstract void requestAccountStatus();
    public abstract void requestCarrier();
    public abstract void syncPreference(byte byte0, Hashtable hashtable);
}
