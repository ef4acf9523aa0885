package com.fenvovel.framework.stops;

import com.fenvovel.framework.data.DataBuffer;

/**
 * Creates stops from data and gives the current one.
 */
public interface StopsManager {

    public Stop getCurrentStop();
    
    public Stop createStop(DataBuffer data);

    /** An empty stop (the form other callers use). */
    public default Stop createStop() { return createStop(null); }

	public void reset();
}
