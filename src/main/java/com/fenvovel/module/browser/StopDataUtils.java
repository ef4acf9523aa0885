package com.fenvovel.module.browser;

import com.fenvovel.app.BaseApplication;
import com.fenvovel.framework.address.Address;
import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.framework.stops.Stop;

/**
 * Class for handling stop and address conversion and miscellaneous handling of
 * those object types.
 */
public final class StopDataUtils {

    /**
     * Gets a serializable stop data out of a stop object.
     * 
     * @param stop
     *            to serialize
     * @return data from the stop object
     */
    public static DataBuffer getStopData(Object stop) {
        // Always returns a buffer. Input that is not a Stop gives an empty one.
        DataBuffer origData = BaseApplication.getInstance().getDataFactory().getBuffer();
        if (stop instanceof Stop) {
            Stop stopData = (Stop) stop;
            if (stopData != null) {
                stopData.loadFromData(origData);
            }
        }

        return origData;
    }

    /**
     * Creates a serializable address data out from an object (including
     * address, contact number and history type)
     * 
     * @param address
     *            to serialize
     * @param contactNumber
     *            of the address
     * @param historyType
     *            of the entry
     * @return Address data to serialize with
     */
    public static DataBuffer createAddressData(Object address,
            int contactNumber, int historyType) {
        // Layout in order: address child, current time in milliseconds, empty child, contact
        // number child, history type child. Readers depend on this order.
        DataBuffer data = BaseApplication.getInstance().getDataFactory().getBuffer();
        DataBuffer addressData = BaseApplication.getInstance().getDataFactory().getBuffer();
        // Input that is not an Address still adds an empty address child, so the layout is
        // unchanged.
        if (address instanceof Address) {
            ((Address) address).save(BaseApplication.getInstance().getDataFactory(), addressData);
        }

        data.appendChild(addressData);
        data.writeLong(System.currentTimeMillis());
        data.appendChild(BaseApplication.getInstance().getDataFactory().getBuffer());
        DataBuffer historyTypeData = BaseApplication.getInstance().getDataFactory()
                .getBuffer();
        // Numbers are written as decimal strings, e.g. 42 becomes "42".
        historyTypeData.writeString("" + contactNumber);
        data.appendChild(historyTypeData);
        historyTypeData = BaseApplication.getInstance().getDataFactory().getBuffer();
        historyTypeData.writeString("" + historyType);
        data.appendChild(historyTypeData);
        return data;
    }

    /**
     * Is the stop object empty
     * 
     * @param stop
     *            is the stop to check
     * @return true if empty
     */
    public static boolean isEmptyStop(Stop stop) {
        // Empty means null, or latitude and longitude both 0 with city, address, code, name, phone
        // and description all null or zero-length. The first non-empty field returns false.
        if (stop == null) {
            return true;
        }
        if (stop.getLatitude() != 0)
            return false;
        if (stop.getLongitude() != 0)
            return false;

        String str = stop.getCity();
        if (str != null && str.length() != 0)
            return false;
        str = stop.getAddress();
        if (str != null && str.length() != 0)
            return false;
        str = stop.getCode();
        if (str != null && str.length() != 0)
            return false;

        str = stop.getName();
        if (str != null && str.length() != 0)
            return false;

        str = stop.getPhone();
        if (str != null && str.length() != 0)
            return false;

        str = stop.getDescription();
        if (str != null && str.length() != 0)
            return false;

        return true;
    }
}
