/*
 * Saves the first entry of the profile request's entries under key 100001 in a ByteMap and then
 * flushes the store. The other public methods either repeat that save or empty the store.
 */
package com.fenvovel.serverproxy.wrapper;

import com.fenvovel.framework.data.ByteMap;
import com.fenvovel.framework.data.DataFactory;
import com.fenvovel.serverproxy.ServerProxyFactory;

public final class MandatoryNodeSaver {
  private DataFactory context;
  public ByteMap store;

  public MandatoryNodeSaver(ByteMap store, DataFactory context) {
    this.store = store;
    this.context = context;
  }

  /* Saves the current mandatory node, then flushes the store */
  public final void saveMandatoryNode() {
    // Saves only when the entries array exists and its first slot is set. Otherwise nothing is
    // written, but the store is still flushed.
    if (ServerProxyFactory.getInstance().createProfileRequest(context).getEntries() != null && ServerProxyFactory.getInstance().createProfileRequest(context).getEntries()[0] != null) {
      byte[] newMandatoryNode = ServerProxyFactory.getInstance().createProfileRequest(context).getEntries()[0].toByteArray();
      if (newMandatoryNode == null) {
        throw new IllegalArgumentException("the mandatoryNode is null.");
      }
      // Each save overwrites the one value under this key.
      store.put(new Integer(100001), newMandatoryNode);
    }
    store.flush();
  }


  // Callers' names: suspend and sync save the node; clear and reset empty the store.
  public final void suspend() {
    saveMandatoryNode();
  }

  public final void sync() {
    saveMandatoryNode();
  }

  /**
   * Clears the store, then flushes it so the empty state is written through.
   */
  public final void clear() {
    store.clear();
    store.flush();
  }

  public final void reset() {
    clear();
  }

  public final void flush() {
    saveMandatoryNode();
  }
}
