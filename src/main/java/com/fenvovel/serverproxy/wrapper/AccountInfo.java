package com.fenvovel.serverproxy.wrapper;

import com.fenvovel.framework.data.ByteMap;

/**
 * Keys: 20001 name, 20002 priority, 20003 title, 20004 interval. Numbers are stored as the bytes
 * of their decimal text, using the default charset.
 */
public class AccountInfo implements ServerDescriptor {
  public ByteMap store;

  public AccountInfo(ByteMap store) {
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

  // The names below are the ones the callers use: the last known node is key 20001, the address
  // style 20002, the product code 20003 and the last known window 20004.

  public final String getLastKnownNode() {
    return getName();
  }

  public final void setLastKnownNode(String node) {
    setName(node);
  }

  public final int getAddressStyle() {
    return getPriority();
  }

  public final void setAddressStyle(int style) {
    setPriority(style);
  }

  public final int getMode() {
    return getPriority();
  }

  public final void setLastKnownWindow(int window) {
    setInterval(window);
  }

  public final void setProductCode(String code) {
    setTitle(code);
  }

  public final boolean isReady() {
    return isRestricted();
  }

  public final boolean isAvailable() {
    return isRestricted();
  }

  public final boolean isActive() {
    return isRestricted();
  }

  public final boolean isEnabled() {
    return isRestricted();
  }

  /**
   * The account's level for a paid service such as traffic: the stored account type, -1 while
   * none is stored or while it is one of the types that must upgrade (10, 13, 14).
   */
  public final int getLevel() {
    return isRestricted() ? -1 : getPriority();
  }

}
