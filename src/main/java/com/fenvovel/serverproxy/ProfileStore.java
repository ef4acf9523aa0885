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

    // The names below are the ones the callers use for the methods above.

    // Get_Account_Status.
    public default void fetch()
    {
        requestAccountStatus();
    }

    public default void send()
    {
        requestAccountStatus();
    }

    // SyncPreference with the mode (0 opted in, 1 not) and the items to send.
    public default void submit(byte mode, Hashtable items)
    {
        syncPreference(mode, items);
    }

    public default Hashtable getEntries()
    {
        return getPreferences();
    }

    // The answer to getCarrier (request type 5).
    public default String getValue()
    {
        return getCarrierName();
    }

    // BellActionHandler's name: sends getCarrier.
    public default void execute()
    {
        requestCarrier();
    }
}
