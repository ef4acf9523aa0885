/*
 * Answers capability queries with numeric codes: type 3 is answered by the overridable
 * getPimVersion, and every other type gets 999.
 */
package com.fenvovel.handset;

import com.fenvovel.framework.handset.CapabilityQuery;

public class BaseHandsetCapabilities implements CapabilityQuery
{
    /**
     * Defaults to 999 when the microedition.pim.version system property is set and 997 when it is
     * absent.
     */
    protected int getPimVersion()
    {
        return System.getProperty("microedition.pim.version") != null ? 999 : 997;
    }

    @Override
    public final int queryCapability(int capabilityType)
    {
        switch (capabilityType)
        {
            case 3:
                return getPimVersion();

            default:
                return 999;
        }
    }
}
