/*
 * Supplies the LookupStore that serves as the server proxy.
 */
package com.fenvovel.framework.module;

import com.fenvovel.framework.serverproxy.LookupStore;

public interface ServerProxyProvider
{
    LookupStore getServerProxy();
}
