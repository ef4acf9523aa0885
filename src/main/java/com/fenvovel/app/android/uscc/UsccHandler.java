/*
 * Receives binary payloads for module ids 6 and 14, stores each under its own key and installs it
 * as the active tree when a profile value names that kind. All other ids go to the inherited
 * handler. Installing copies per-entry labels and offsets from the previously saved tree into the
 * new one, but only while traffic is online and the map supports 1040. It then saves the result
 * and syncs traffic.
 */
package com.fenvovel.app.android.uscc;

import com.fenvovel.app.BaseApplication;
import com.fenvovel.app.DataStoreRegistry;
import com.fenvovel.app.ResourceManager;
import com.fenvovel.framework.data.ByteMap;
import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.framework.module.ConfigStore;
import com.fenvovel.serverproxy.ServerProxyRegistry;

import java.util.Hashtable;

public final class UsccHandler extends ResourceManager {
  public static ResourceManager getInstance() {
    if (instance == null) {
      instance = new UsccHandler();
    }
    return instance;
  }

  @Override
  protected final int indexOfModule(final String module) {
    // Any module name containing this text maps to id 14, and this check runs before the inherited
    // mapping.
    if (module.indexOf("preference_lite.client") != -1) {
      return 14;
    }
    return super.indexOfModule(module);
  }

  @Override
  public final void onModuleData(final ConfigStore module, final DataBuffer data) {
    // Profile field (1, 6) decides whether a stored payload is also installed: id 6 needs UN and
    // id 14 needs UN_MAPS, with case ignored.
    final String locale = BaseApplication.getInstance().getServerProxyFactory()
      .createProfileRequest(BaseApplication.getInstance().getDataFactory()).getValue((byte) 1, (byte) 6);
    final int id = data.getStringCount() > 0 ? indexOfModule(data.readString(0)) : -1;
    if (id == 6) {
      final byte[] uscc = data.getBinary();
      if (uscc != null) {
        storeBytes(uscc, 119000010);
      }
      if ("UN".equalsIgnoreCase(locale)) {
        applyServerTree(uscc);
      }
    } else if (id == 14) {
      final byte[] uscc = data.getBinary();
      if (uscc != null) {
        storeBytes(uscc, 119000009);
      }
      if ("UN_MAPS".equalsIgnoreCase(locale)) {
        applyServerTree(uscc);
      }
    } else {
      super.onModuleData(module, data);
    }
  }

  @Override
  public final void applyServerTree(final byte[] data) {
    final DataBuffer src = BaseApplication.getInstance().getDataFactory().wrap(data, 0);
    localizeTree(src);
    final ByteMap store = DataStoreRegistry.getStore(28);
    final byte[] bytes = store.get(new Integer(119000006));
    if (!ServerProxyRegistry.getInstance().getTraffic().isOffline() && ServerProxyRegistry.getInstance().getMap()
      .isSupported(1040)) {
      // Maps each saved entry key (long 0) to its label (string 1) and offset (long 2). Groups
      // whose first long is 8000 are skipped in both trees. Example: a saved entry with key 42,
      // label A and offset 7 makes any new entry with key 42 get A and 7 written back.
      final Hashtable table = new Hashtable();
      if (bytes != null) {
        final DataBuffer traf = BaseApplication.getInstance().getDataFactory().wrap(bytes, 0);
        for (int i = 0; i < traf.getChildCount(); i++) {
          final DataBuffer rd = traf.getChild(i);
          if (rd != null && rd.longCount() > 0 && rd.readLong(0) == 8000L) {
            continue;
          }
          for (int j = 0; j < rd.getChildCount(); j++) {
            final int k = (int) rd.getChild(j).readLong(0);
            final UsccEntry svc = new UsccEntry(this);
            svc.offset = rd.getChild(j).readLong(2);
            svc.label = rd.getChild(j).readString(1);
            table.put(new Integer(k), svc);
          }
        }
      }
      for (int i = 0; i < src.getChildCount(); i++) {
        final DataBuffer wr = src.getChild(i);
        if (wr.readLong(0) != 8000L) {
          for (int j = 0; j < wr.getChildCount(); j++) {
            final int k = (int) wr.getChild(j).readLong(0);
            final UsccEntry svc = (UsccEntry) table.get(new Integer(k));
            if (svc != null) {
              wr.getChild(j).writeStringAt(svc.label, 1);
              wr.getChild(j).writeLongAt(svc.offset, 2);
            }
          }
        }
      }
    }
    // The new tree replaces the saved one under key 119000006 whether or not a merge ran, so
    // without the merge earlier labels and offsets are lost.
    ServerProxyRegistry.getInstance().getTraffic().setOffline(false);
    store.put(new Integer(119000006), src.toByteArray());
    store.flush();
    ServerProxyRegistry.getInstance().getTraffic().sync();
  }
}
