package com.fenvovel.framework.gps;

import com.fenvovel.framework.comm.CommManager;
import com.fenvovel.framework.comm.ConnectionInfo;
import com.fenvovel.framework.data.DataFactory;
import com.fenvovel.framework.thread.TaskScheduler;

/**
 * Factory for creating GPS session instances.
 */
public interface GpsSessionFactory {

    /**
     * Reset cached state.
     */
    void reset();

    /**
     * Create a new GPS session.
     */
    GpsSession createSession(
            final CommManager commMgr,
            final ConnectionInfo connInfo,
            final DataFactory dataFactory,
            final GpsService service,
            final TaskScheduler scheduler);
}
