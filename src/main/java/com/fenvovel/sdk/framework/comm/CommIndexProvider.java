/*
 * Interface that reads an array of long offsets from a DataBuffer.
 */
package com.fenvovel.sdk.framework.comm;

import com.fenvovel.framework.data.DataBuffer;

public interface CommIndexProvider {
    long[] getOffsets(DataBuffer in, boolean byDay);
}
