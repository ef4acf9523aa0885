/*
 * Wraps three ByteMap stores of serialized nodes: browser nodes keyed by the hash code of their
 * handle (string 0), history, and favorites. Each read method wraps every stored byte array in a
 * fresh DataBuffer from the application's DataFactory and appends it as a child of one result
 * buffer. The order follows the store's keys() enumeration. storeResponses writes nodes in; open
 * copies the browser store into cache, where it stays until close or reset.
 */
package com.fenvovel.serverproxy.wrapper;

import com.fenvovel.app.BaseApplication;
import com.fenvovel.framework.data.ByteMap;
import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.framework.data.DataFactory;
import com.fenvovel.module.browser.BrowserDataLoader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class BrowserNodeStore {
  public ByteMap browserStore;
  public ByteMap favoriteStore;
  public ByteMap historyStore;
  /**
   * Only ever set here, and only to 0 by reset.
   */
  public int nextId;
  /**
   * Null when the store is not open. Otherwise it maps each key to the node bytes, as copied by
   * open.
   */
  public Hashtable cache;
  public BrowserDataLoader browserState;
  public int retryCount;

  public BrowserNodeStore(ByteMap browserStore, ByteMap historyStore, ByteMap favoriteStore) {
    this.browserStore = browserStore;
    this.favoriteStore = favoriteStore;
    this.historyStore = historyStore;
  }

  public final DataBuffer getAllNodes() {
    DataFactory context = BaseApplication.getInstance().getDataFactory();
    DataBuffer result = context.getBuffer();
    for (Enumeration iter = historyStore.keys(); iter.hasMoreElements();) {
      Integer key = (Integer)iter.nextElement();
      byte[] rawData = historyStore.get(key);
      if (rawData != null) {
        result.appendChild(context.wrap(rawData, 0));
      }
    }
    return result;
  }

  /**
   * Returns the nodes that were found, as one buffer. Each key is removed whether or not a node
   * was there, and two handles with the same hash code share one key.
   */
  public DataBuffer removeNodes(Vector handles) {
    DataFactory context = BaseApplication.getInstance().getDataFactory();
    DataBuffer result = context.getBuffer();
    for (Enumeration iter = handles.elements(); iter.hasMoreElements();) {
      String s = (String)iter.nextElement();
      int key =s.hashCode();
      byte[] nodeData = browserStore.get(Integer.valueOf(key));
      if (nodeData != null) {
        DataBuffer n = context.wrap(nodeData, 0);
        result.appendChild(n);
      }
      browserStore.remove(Integer.valueOf(key));
    }
    return result;
  }

  /**
   * With getAll set, every node is returned. Otherwise getBrowserNodes picks either the handles
   * that contain ".browser.node" or the handles that do not. For example, the handle
   * "a.browser.node" is kept when getBrowserNodes is true and skipped when it is false.
   */
  public final DataBuffer filterNodes(boolean getAll, boolean getBrowserNodes) {
    DataFactory context = BaseApplication.getInstance().getDataFactory();
    DataBuffer result = context.getBuffer();

    for (Enumeration iter = browserStore.keys(); iter.hasMoreElements();) {
      Integer key = (Integer)iter.nextElement();
      byte[] nodeData = browserStore.get(key);
      if (nodeData != null) {
        DataBuffer n = context.wrap(nodeData, 0);
        String handle = n.readString(0);
        boolean isBrowserNode = handle.indexOf(".browser.node") != -1;

        if (getAll || (getBrowserNodes && isBrowserNode) || (!getBrowserNodes && !isBrowserNode)) {
          result.appendChild(n);
        }
      }
    }
    return result;
  }

  public final DataBuffer getFavorites() {
    DataFactory context = BaseApplication.getInstance().getDataFactory();
    DataBuffer result = context.getBuffer();
    for (Enumeration iter = favoriteStore.keys(); iter.hasMoreElements();) {
      Integer key = (Integer)iter.nextElement();
      byte[] rawData = favoriteStore.get(key);
      if (rawData != null) {
        result.appendChild(context.wrap(rawData, 0));
      }
    }
    return result;
  }

  /**
   * Clears without calling flush; flushAll is the method that calls flush on all three stores.
   */
  public final void flushBrowser() {
    browserStore.clear();
  }

  public final void flushHistory() {
    historyStore.clear();
  }

  public final void flushAll() {
    browserStore.flush();
    historyStore.flush();
    favoriteStore.flush();
  }


  // The names below are the ones the callers use for the methods above.

  public final DataBuffer buildHistoryData() {
    return getAllNodes();
  }

  public final DataBuffer buildFavoriteData() {
    return getFavorites();
  }

  public final void clearHistory() {
    flushHistory();
  }

  public final DataBuffer loadBundles(boolean getAll, boolean getBrowserNodes) {
    return filterNodes(getAll, getBrowserNodes);
  }

  /**
   * Drops the state of an unfinished bundle download: the expected counts and the pools of
   * split parts.
   */
  /**
   * Reads the browser store into cache (the node handle's hash to the node bytes, as the store keys
   * them) for lookups until close.
   */
  public final void open() {
    // The table is filled first and then assigned in one step, so cache never refers to a
    // half-filled table.
    Hashtable nodes = new Hashtable();
    for (Enumeration iter = browserStore.keys(); iter.hasMoreElements();) {
      Integer key = (Integer)iter.nextElement();
      byte[] nodeData = browserStore.get(key);
      if (nodeData != null) {
        nodes.put(key, nodeData);
      }
    }
    cache = nodes;
  }

  public final void close() {
    cache = null;
  }

  /**
   * Stores each node of group in the browser store under its handle's hash (string 0), as StartupFlow
   * stores the nodes it receives, and flushes the store.
   */
  public final void storeResponses(DataBuffer group) {
    // Nodes whose handle is null are skipped. Each key uses the same hash that removeNodes looks
    // up, and a node with an equal hash overwrites the earlier one.
    for (int i = 0; i < group.size(); i++) {
      DataBuffer node = group.getChild(i);
      String handle = node.readString(0);
      if (handle != null) {
        browserStore.put(Integer.valueOf(handle.hashCode()), node.toByteArray());
      }
    }
    // Flushes once, after all the puts.
    browserStore.flush();
  }

  /**
   * Also closes the cache, like close.
   */
  public final void reset() {
    nextId = 0;
    retryCount = 0;
    cache = null;
  }
}
