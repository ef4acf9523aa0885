/*
 * Hands out one shared ServiceLocator, built lazily from the CommFactory passed to the first
 * create call.
 */
package com.fenvovel.servicelocator;

import com.fenvovel.framework.comm.CommFactory;
import com.fenvovel.framework.servicelocator.ServiceLocator;
import com.fenvovel.framework.servicelocator.ServiceLocatorFactory;

public final class ServiceLocatorImpl implements ServiceLocatorFactory {
    private static ServiceLocatorImpl instance = new ServiceLocatorImpl();

    private volatile ServiceLocator locator;

    private Object lock = new Object();

    private ServiceLocatorImpl() {

    }

    public static ServiceLocatorImpl getInstance() {
        return instance;
    }

    @Override
    public final ServiceLocator create(CommFactory comm) {
        // The volatile field lets later calls skip the lock, and the second null check stops two
        // racing threads from each building a locator; comm arguments after the first are ignored.
        if (locator == null) {
            synchronized (lock) {
                if (locator == null) {
                    locator = new ServiceLocator(comm);
                }
            }
        }

        return locator;
    }
}
