package com.fenvovel.framework.stops;

import com.fenvovel.framework.data.DataBuffer;

/**
 * Creates stops from data and gives the current one.
 */
public interface StopsManager {

    public Stop getCurrentStop();
    
    public Stop createStop(DataBuffer data);

	public void reset();
}
