package com.fenvovel.serverproxy.wrapper;

import com.fenvovel.framework.data.ByteMap;

/**
 * The account settings under the name that ServerProxyRegistry and its older callers use.
 */
public final class AppSettings extends AccountInfo {

  public AppSettings(ByteMap store) {
    super(store);
  }

}
