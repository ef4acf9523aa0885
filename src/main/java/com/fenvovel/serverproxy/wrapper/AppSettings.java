package com.fenvovel.serverproxy.wrapper;

import com.fenvovel.framework.data.ByteMap;

/**
 * Keys: 20001 name, 20002 priority, 20003 title, 20004 interval. Numbers are stored as the bytes
 * of their decimal text, using the default charset.
 */
public final class AppSettings {
  public ByteMap store;

  public AppSettings(ByteMap store) {
    this.store = store;
  }

  public final String getName() {
    if (store != null) {
      byte[] res = store.get(new Integer(20001));
      if (res != null) {
        return new String(res);
      }
    }
    return null;
  }

  public final void setPriority(int p) {
    if (store != null) {
      byte[] res = ("" + p).getBytes();
      store.put(new Integer(20002), res);
      store.flush();
    }
  }

  public final void setTitle(String title) {
    if (title != null) {
      if (store != null) {
        byte[] res = title.getBytes();
        store.put(new Integer(20003), res);
        store.flush();
      }
    }
  }

  /**
   * Returns -1 when nothing is stored. Non-numeric bytes make parseInt throw
   * NumberFormatException.
   */
  public final int getPriority() {
    if (store != null) {
      byte[] res = store.get(new Integer(20002));
      if (res != null) {
        return Integer.parseInt(new String(res));
      }
    }
    return -1;
  }

  public final void setInterval(int interval) {
    // A zero interval falls back to the default of 1000 ms.
    if(interval == 0)
      interval = 1000;

    if (store != null) {
      byte[] res = ("" + interval).getBytes();
      store.put(new Integer(20004), res);
      store.flush();
    }
  }

  public final void setName(String n) {
    if (n != null) {
      if (store != null) {
        byte[] res = n.getBytes();
        store.put(new Integer(20001), res);
        store.flush();
      }
    }
  }

  /**
   * Only priorities 10, 13 and 14 count. An absent priority (-1) does not.
   */
  public final boolean isRestricted() {
    int p = getPriority();
    return p == 10 || p == 13 || p == 14;
  }

  /**
   * Needs a non-null store.
   */
  public final void save() {
    store.flush();
  }

}
