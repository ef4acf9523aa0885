/*
 * Builds a ServiceLocator bound to the given communication factory.
 */
package com.fenvovel.framework.servicelocator;

import com.fenvovel.framework.comm.CommFactory;

public interface ServiceLocatorFactory
{
    ServiceLocator create(CommFactory connector);
}
