/*
 * Holds a Bluetooth device's name, raw address bytes and service identifier. Two devices are equal
 * when their addresses match byte for byte and their names and identifiers are equal; equals
 * dereferences all three fields.
 */
package com.fenvovel.module.btgps;

public final class BtDevice
{
    private String mName;

    private byte[] mAddress;

    private String mUuid;

    @Override
    public final boolean equals(Object obj)
    {
        boolean result = false;
        if (obj instanceof BtDevice)
        {
            BtDevice device = (BtDevice) obj;
            // Lengths are compared first so the loop never reads past the shorter array; the loop
            // stops at the first differing byte.
            boolean sameAddress = mAddress.length == device.mAddress.length;
            for (int i = 0; sameAddress && i < mAddress.length; i++)
            {
                sameAddress = mAddress[i] == device.mAddress[i];
            }
            result = sameAddress;
            result = result && mName.equals(device.mName);
            result = result && mUuid.equals(device.mUuid);
        }
        return result;
    }

    @Override
    public final int hashCode()
    {
        // Every instance hashes to 0, which keeps equal devices at equal codes.
        return 0;
    }

    @Override
    public final String toString()
    {
        String address = "";
        for (int i = 0; i < mAddress.length; ++i)
        {
            // Bytes print as signed decimals, each after a colon: {1, -2} gives ":1:-2".
            address = address + ":" + mAddress[i];
        }
        return " Address [" + address + "], Device Name [" + mName + "], Service Name [" + mUuid
                + "]";
    }
}
