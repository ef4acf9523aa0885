/*
 * A concrete, final MapTileCache with no behaviour of its own: its constructor hands the view,
 * locator, connection, handle pool, primary and secondary tile sources and data factory to the
 * parent.
 */
package com.fenvovel.map60;

import com.fenvovel.framework.comm.ConnectionInfo;
import com.fenvovel.framework.data.DataFactory;
import com.fenvovel.framework.data.HandlePool;
import com.fenvovel.framework.map.Holder;
import com.fenvovel.framework.map.ServiceLocator;

 final class DefaultMapTileCache extends MapTileCache
{
  public DefaultMapTileCache(MapViewBase appContext, ServiceLocator serviceLocator, ConnectionInfo connection, HandlePool handlePool, Holder extraSource, Holder primaryTileSource, Holder secondaryTileSource, DataFactory factory)
  {
    super(appContext, serviceLocator, connection, handlePool, primaryTileSource, secondaryTileSource, factory);
  }
}
